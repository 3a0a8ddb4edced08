/*
 * Mine map building: the sprite comes from the "mine" atlas regions, and the name plate shows the
 * type name with its zone number and sits low at y 70. Its action always opens a MineWindow for
 * this building's data.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.game.windows.MineWindow;

import java.util.Iterator;

import packet.Static;

public class Mine extends Building {
   public Mine(Static.StaticBuilding building) {
      super(building);
      Iterator iterator = this.assets.extractRegions(this.atlas, "mine").iterator();

      while(iterator.hasNext()) {
         TextureRegion region = (TextureRegion)iterator.next();
         this.buildingStates.add(new TextureRegionDrawable(region));
      }

      super.texture.setDrawable(this.buildingStates.first());
      super.texture.setPosition(-42.0F, -64.0F);
      super.texture.pack();
      this.addActor(super.texture);
      Static.StaticZone zone = this.storage.zone.get(building.getZoneId());
      super.nameLabel.setText(super.buildingType.getName() + " №" + zone.getPosition());
      super.name.pack();
      super.name.setPosition(64.0F - super.name.getWidth() / 2.0F, 70.0F);
      this.addActor(super.name);
   }

   @Override
   public void action() {
      // No faction, level or shield check applies here, unlike the barrack and workshop.
      MineWindow window = new MineWindow(super.data);
      this.windowManager.open(window);
   }
}
