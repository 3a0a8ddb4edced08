/*
 * Citadel map building whose action depends on two things: whether the selected avatar belongs to
 * the citadel's faction, and whether that faction is occupied. Foreign players see a capture
 * status or an offer to usurp; own players see a warning or the citadel window. Its updateStatus
 * replaces the base version with a four-sprite scheme that applies on any planet.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.citadel.CitadelWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;

import java.util.Iterator;

import packet.Static;

public class Citadel extends Building {
   private Model model;

   public Citadel(Static.StaticBuilding building) {
      super(building);
      this.model = Model.getInstance();
      Iterator iterator = this.assets.extractRegions(this.atlas, "citadel").iterator();

      while(iterator.hasNext()) {
         TextureRegion region = (TextureRegion)iterator.next();
         this.buildingStates.add(new TextureRegionDrawable(region));
      }

      super.texture.setDrawable(this.buildingStates.first());
      super.texture.setPosition(-34.0F, -64.0F);
      super.texture.pack();
      this.addActor(super.texture);
      super.name.pack();
      super.name.setPosition(64.0F - super.name.getWidth() / 2.0F, 180.0F);
      this.addActor(super.name);
   }

   @Override
   public void action() {
      Static.StaticBuildingType type = this.storage.buildingType.get(super.data.getBuildingTypeId());
      AvatarData selectedAvatar = Model.getInstance().player.selectedAvatar;
      // This branch handles a citadel of a faction other than the avatar's own.
      if(super.data.getFactionId() != selectedAvatar.fractionId) {
         if(selectedAvatar.worldStatus.fractionIsOccupied(super.data.getFactionId())) {
            int tier;
            // Level 7 maps to tier 1, level 8 to tier 2, and any other level to tier 3.
            switch(selectedAvatar.level) {
            case 7:
               tier = 1;
               break;
            case 8:
               tier = 2;
               break;
            default:
               tier = 3;
            }

            // The second format argument counts down from 6 by the number of invaders; level 8
            // with 4 invaders formats tier 2 and the value 2.
            String message = this.model.lang.format("window.citadel.captured", tier, 6 - selectedAvatar.fractionStatus.numInvaders.intValue());
            WarningWindow window = new WarningWindow(WarningWindow.Type.INFO, type.getName(), message, "Ok");
            this.windowManager.open(window, true);
         } else {
            final WarningWindow warningWindow = new WarningWindow(WarningWindow.Type.INFO, type.getName(), "Захватите цитадель и дождитесь закрытия пути на планету чтобы получить задание гильдии опустошителей. Командование вашей фракции вознаградит вас за каждую победу на планете врага!", "Захватить");
            // The confirm button sends the usurp command with this building's id and then closes
            // the window itself.
            warningWindow.setActionlistener(new ClickListener() {
               @Override
               public void clicked(InputEvent event, float x, float y) {
                  Commander.getInstance().CitadelActionUsurp(Citadel.this.data.getId());
                  warningWindow.closeHandler();
               }
            });
            this.windowManager.open(warningWindow, true);
         }
      } else if(selectedAvatar.worldStatus.fractionIsOccupied(super.data.getFactionId())) {
         WarningWindow window = new WarningWindow(WarningWindow.Type.INFO, type.getName(), "Фракция захвачена, доступ к цитадели закрыт! Для восстановления доступа необходимо освободить планету.", "Ok");
         this.windowManager.open(window, true);
      } else {
         CitadelWindow window = new CitadelWindow();
         this.windowManager.open(window);
      }

   }

   @Override
   public void updateStatus(int currentStatus) {
      // Unlike the base version there is no home-planet check, so the new status is stored on
      // every planet.
      if(this.currentStatus != currentStatus && super.fraction != null) {
         int usurpedIndex;
         if(this.storage.faction.isOseon(super.fraction.getCode())) {
            usurpedIndex = 2;
         } else {
            usurpedIndex = 3;
         }

         if(currentStatus == BUILDING_STATUS_LIB) {
            int oseon;
            if(this.storage.faction.isOseon(super.fraction.getCode())) {
               oseon = 1;
            } else {
               oseon = 0;
            }

            // 1 ^ oseon gives index 0 when isOseon holds and 1 otherwise, so the two free sprites
            // sit at indexes 0 and 1 and the usurped ones at 2 and 3.
            this.texture.setDrawable(this.buildingStates.get(1 ^ oseon));
         } else if(currentStatus == BUILDING_STATUS_USURP) {
            this.texture.setDrawable(this.buildingStates.get(usurpedIndex));
         }

         this.currentStatus = currentStatus;
      }

   }
}
