/*
 * Workshop map building drawn from the "workshop" atlas regions; its action shows a warning
 * instead of the workshop window whenever the building's faction is occupied for the selected
 * avatar.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.game.windows.workshop.WorkshopWindow;

import java.util.Iterator;

import packet.Static;

public class Workshop extends Building {
   public Workshop(Static.StaticBuilding building) {
      super(building);
      Iterator iterator = this.assets.extractRegions(this.atlas, "workshop").iterator();

      while(iterator.hasNext()) {
         TextureRegion region = (TextureRegion)iterator.next();
         this.buildingStates.add(new TextureRegionDrawable(region));
      }

      super.texture.setDrawable(this.buildingStates.first());
      super.texture.setPosition(-40.0F, -64.0F);
      super.texture.pack();
      this.addActor(super.texture);
      super.name.pack();
      super.name.setPosition(64.0F - super.name.getWidth() / 2.0F, 146.0F);
      this.addActor(super.name);
   }

   @Override
   public void action() {
      // Unlike the barrack there is no level or shield test: occupation alone closes access,
      // whatever the avatar's level.
      if(Model.getInstance().player.selectedAvatar.worldStatus.fractionIsOccupied(super.data.getFactionId())) {
         String name = this.storage.buildingType.get(super.data.getBuildingTypeId()).getName();
         this.windowManager.open(new WarningWindow(WarningWindow.Type.INFO, name, "Фракция захвачена, доступ к мастерской закрыт! Для восстановления доступа необходимо освободить планету.", "Ок"));
      } else {
         // A new window is built on each action.
         WorkshopWindow window = new WorkshopWindow();
         this.windowManager.open(window);
      }

   }
}
