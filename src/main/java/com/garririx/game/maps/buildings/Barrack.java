/*
 * Builds the barrack's map sprite from the "barrack" atlas regions and, on action, either opens
 * the barrack window or shows a closed-access warning.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.barrack.BarrackWindow;
import com.garririx.game.windows.warning.WarningWindow;

import java.util.Iterator;

import packet.Static;

public class Barrack extends Building {
   public Barrack(Static.StaticBuilding building) {
      super(building);
      // Each region becomes one drawable state: the first is the default sprite, and the others
      // are chosen by status index in Building.updateStatus.
      Iterator iterator = this.assets.extractRegions(this.atlas, "barrack").iterator();

      while(iterator.hasNext()) {
         TextureRegion region = (TextureRegion)iterator.next();
         this.buildingStates.add(new TextureRegionDrawable(region));
      }

      super.texture.setDrawable(this.buildingStates.first());
      super.texture.setPosition(-40.0F, -70.0F);
      super.texture.pack();
      this.addActor(super.texture);
      super.name.pack();
      // Packing first makes the width known, and 64 minus half the width centres the plate over
      // the 128-wide footprint; for example, width 100 gives x 14.
      super.name.setPosition(64.0F - super.name.getWidth() / 2.0F, 148.0F);
      this.addActor(super.name);
   }

   @Override
   public void action() {
      AvatarData selectedAvatar = Model.getInstance().player.selectedAvatar;
      // Access is refused only when all three conditions hold: level at least 5, the building's
      // faction occupied for this avatar, and no active shield. A level 4 avatar always gets the
      // barrack window.
      if(selectedAvatar.level >= 5 && selectedAvatar.worldStatus.fractionIsOccupied(super.data.getFactionId()) && !selectedAvatar.shieldIsActive()) {
         String name = this.storage.buildingType.get(super.data.getBuildingTypeId()).getName();
         this.windowManager.open(new WarningWindow(WarningWindow.Type.INFO, name, "Фракция захвачена, доступ к баракам закрыт! Для восстановления доступа необходимо освободить планету.", "Ок"));
      } else {
         BarrackWindow window = new BarrackWindow();
         this.windowManager.open(window);
      }

   }
}
