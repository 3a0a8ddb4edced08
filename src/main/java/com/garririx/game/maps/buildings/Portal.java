/*
 * Portal map building drawn from the "portal" atlas regions, with the plain type name at y 80; its
 * action always opens a new PortalWindow, with no checks on the avatar or faction.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.game.windows.portal.PortalWindow;

import java.util.Iterator;

import packet.Static;

public class Portal extends Building {
   public Portal(Static.StaticBuilding building) {
      super(building);
      Iterator iterator = this.assets.extractRegions(this.atlas, "portal").iterator();

      while(iterator.hasNext()) {
         TextureRegion region = (TextureRegion)iterator.next();
         this.buildingStates.add(new TextureRegionDrawable(region));
      }

      // Only the first region is set here; the other states are reached only through updateStatus.
      super.texture.setDrawable(this.buildingStates.first());
      super.texture.setPosition(-8.0F, -74.0F);
      super.texture.pack();
      this.addActor(super.texture);
      super.name.pack();
      super.name.setPosition(64.0F - super.name.getWidth() / 2.0F, 80.0F);
      this.addActor(super.name);
   }

   @Override
   public void action() {
      this.windowManager.open(new PortalWindow());
   }
}
