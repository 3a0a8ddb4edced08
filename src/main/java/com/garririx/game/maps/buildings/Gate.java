/*
 * Gate map building whose label carries its zone number. On a home planet its action asks the
 * server for gate statistics and waits for the reply in handleMessage, which opens the faction
 * gate window. Elsewhere the action opens the plain gate window straight away.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garririx.domain.Model;
import com.garririx.game.windows.FractionGateWindow;
import com.garririx.game.windows.gate.GateWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.storage.planet.PlanetData;

import java.util.Iterator;

import packet.Fraction;
import packet.Static;
import packet.Transport;

public class Gate extends Building implements MessageListener {
   private PlanetData planet;

   public Gate(Static.StaticBuilding building) {
      super(building);
      this.planet = this.storage.planet.get(this.storage.zone.get(building.getZoneId()).getPlanetId());
      if(this.storage.planet.isHomePlanet(this.planet)) {
         // On a home planet the faction comes from the planet rather than from the building data,
         // and that faction is what updateStatus checks.
         super.fraction = this.storage.faction.get(this.planet.factionId);
      }

      Iterator iterator = this.assets.extractRegions(this.atlas, "gate").iterator();

      while(iterator.hasNext()) {
         TextureRegion region = (TextureRegion)iterator.next();
         this.buildingStates.add(new TextureRegionDrawable(region));
      }

      super.texture.setDrawable(this.buildingStates.first());
      super.texture.setPosition(-16.0F, -54.0F);
      super.texture.pack();
      this.addActor(super.texture);
      Static.StaticZone zone = this.storage.zone.get(building.getZoneId());
      // For example, zone position 3 gives the type name followed by " №3".
      super.nameLabel.setText(super.buildingType.getName() + " №" + zone.getPosition());
      super.name.pack();
      super.name.setPosition(64.0F - super.name.getWidth() / 2.0F, 102.0F);
      this.addActor(super.name);
   }

   @Override
   public void action() {
      if(this.storage.planet.isHomePlanet(this.planet)) {
         // The listener is added before the request goes out, so the GateStatsList reply finds a
         // handler.
         Model.getInstance().addListener(this, Cmd.GateStatsList.getCode());
         Commander.getInstance().GetGateStats();
      } else {
         GateWindow window = new GateWindow(super.data);
         this.windowManager.open(window);
      }

   }

   @Override
   public void handleMessage(int code, Object payload, Transport.Packet message) {
      // Any other code falls through and does nothing.
      switch(Cmd.Enums.byInt(code)) {
      case GateStatsList:
         // Listeners are dropped first, so each request opens at most one window and later stats
         // packets are ignored.
         Model.getInstance().removeListeners(this);

         try {
            Fraction.GateStatsList stats = Fraction.GateStatsList.parseFrom(message.getData());
            FractionGateWindow window = new FractionGateWindow(stats);
            this.windowManager.open(window);
         } catch (InvalidProtocolBufferException e) {
            // a malformed stats packet opens no window
         }
         return;
      default:
      }
   }
}
