/*
 * Base for clickable map buildings: the constructor places the actor on its tile and prepares the
 * name plate and selection glow, and subclasses then fill buildingStates and add the texture.
 * applyBorder must run before findNearestNode, which picks a walkable approach tile from that
 * border. inNode and hit answer position queries, select and unselect toggle the glow, and
 * updateStatus swaps the sprite by ownership status.
 */
package com.garririx.game.maps.buildings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.entity.TpmapEntity;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import java.util.Iterator;

import com.badlogic.gdx.math.GridPoint2;

import packet.Static;

public abstract class Building extends TpmapEntity {
   public static final int BUILDING_STATUS_LIB = 2;
   public static final int BUILDING_STATUS_USURP = 1;
   public static final Color nameColor = Color.valueOf("E0C96D");
   protected final Assets assets = Assets.getInstance();
   protected Static.StaticBuilding data;
   protected final WindowManager windowManager = WindowManager.getInstance();
   protected final TextureAtlas atlas = (TextureAtlas)this.assets.get("buildings/buildings.atlas");
   protected GridPoint2 point;
   protected final Storage storage = Storage.getInstance();
   protected Array<Drawable> buildingStates = new Array<>();
   protected Image texture = new Image();
   protected Image lighting;
   /**
    * This starts at BUILDING_STATUS_LIB, so a first updateStatus call with that same value changes
    * nothing.
    */
   protected int currentStatus = 2;
   /**
    * Holds the eight approach nodes added by applyBorder; calling applyBorder again appends
    * duplicates.
    */
   protected Array<TiledNode> border = new Array<>(8);
   protected Table name;
   protected Label nameLabel;
   protected Static.StaticBuildingType buildingType;
   protected Static.StaticFaction fraction;

   public Building(Static.StaticBuilding data) {
      this.data = data;
      this.fraction = this.storage.faction.get(data.getFactionId());
      this.point = Tpmap.getPosition(data.getPosition());
      // Tile coordinates times tile size give the pixel position of the actor's origin.
      this.setPosition(this.point.x * Tpmap.TILE_WIDTH, this.point.y * Tpmap.TILE_HEIGHT);
      this.setPriority(5);
      this.lighting = new Image(this.atlas.findRegion("building_lighting"));
      this.lighting.setPosition(-1.0F, -65.0F);
      this.buildingType = this.storage.buildingType.get(data.getBuildingTypeId());
      Label.LabelStyle style = new Label.LabelStyle(this.assets.getFont().centryGothicBold14, nameColor);
      this.name = new Table();
      this.name.setBackground(this.assets.getDrawable(this.atlas, "name_building_bg"));
      this.nameLabel = new Label(this.buildingType.getName(), style);
      this.name.add(this.nameLabel).expand();
      this.setSize(128.0F, 128.0F);
   }

   public abstract void action();

   // Collects the map nodes around the building from which it can be reached.
   public void applyBorder(Tpmap tpmap) {
      // For cell (x, y) the nodes are, in order: columns x-1 and x+2 at rows y and y+1, then row
      // y+1 and row y-2 at columns x and x+1.
      this.border.add(tpmap.getNode(this.point.x - 1, this.point.y), tpmap.getNode(this.point.x - 1, this.point.y + 1));
      this.border.add(tpmap.getNode(this.point.x + 2, this.point.y), tpmap.getNode(this.point.x + 2, this.point.y + 1));
      this.border.add(tpmap.getNode(this.point.x, this.point.y + 1), tpmap.getNode(this.point.x + 1, this.point.y + 1));
      this.border.add(tpmap.getNode(this.point.x, this.point.y - 2), tpmap.getNode(this.point.x + 1, this.point.y - 2));
   }

   /**
    * Returns the walkable border node with the smallest Manhattan distance to node. Ties keep the
    * earlier node in border order, and null is returned when border is empty or no node is
    * walkable. For example, with cell (10,10) and node (5,10), border node (9,10) scores 4 and
    * wins.
    */
   public TiledNode findNearestNode(TiledNode node) {
      int bestDistance = Integer.MAX_VALUE;
      TiledNode nearest = null;
      Iterator iterator = this.border.iterator();

      while(iterator.hasNext()) {
         TiledNode candidate = (TiledNode)iterator.next();
         int distance = Math.abs(candidate.x - node.x) + Math.abs(candidate.y - node.y);
         if(distance < bestDistance && candidate.walkable) {
            bestDistance = distance;
            nearest = candidate;
         }
      }

      return nearest;
   }

   public GridPoint2 getCell() {
      return this.point;
   }

   public Static.StaticBuilding getData() {
      return this.data;
   }

   @Override
   public Actor hit(float x, float y, boolean touchable) {
      // A point inside the 128 by 128 square starting at the actor's x and y selects the building
      // itself; any other point goes to the default child hit test.
      return x >= this.getX() && y >= this.getY() && x <= this.getX() + 128.0F && y <= this.getY() + 128.0F ? this : super.hit(x, y, touchable);
   }

   /**
    * True only for columns x-1 and x in rows y-1 and y-2; for cell (10,10) these are (9,9),
    * (10,9), (9,8) and (10,8).
    */
   public boolean inNode(TiledNode node) {
      if(this.point.y - 1 != node.y && this.point.y - 2 != node.y) {
         return false;
      } else {
         return this.point.x - 1 == node.x || this.point.x == node.x;
      }
   }

   public void select() {
      // Index 0 puts the glow before the other children, so it is drawn beneath the sprite.
      this.addActorAt(0, this.lighting);
   }

   public void unselect() {
      this.lighting.remove();
   }

   public void updateStatus(int currentStatus) {
      // Nothing happens for an unchanged status or for a building with no faction.
      if(this.currentStatus != currentStatus && this.fraction != null) {
         Static.StaticZone zone = this.storage.zone.get(this.data.getZoneId());
         PlanetData planet = this.storage.planet.get(zone.getPlanetId());
         // Off a home planet the status is not stored, so a later call with the same value is
         // tried again.
         if(this.storage.planet.isHomePlanet(planet)) {
            int usurpedIndex;
            // The usurped sprite index is 1 when isOseon holds for the faction code and 2
            // otherwise, so at least three regions are needed.
            if(this.storage.faction.isOseon(this.fraction.getCode())) {
               usurpedIndex = 1;
            } else {
               usurpedIndex = 2;
            }

            if(currentStatus == BUILDING_STATUS_LIB) {
               this.texture.setDrawable(this.buildingStates.first());
            } else if(currentStatus == BUILDING_STATUS_USURP) {
               this.texture.setDrawable(this.buildingStates.get(usurpedIndex));
            }

            // A status other than the two constants leaves the drawable unchanged but is still
            // recorded.
            this.texture.pack();
            this.currentStatus = currentStatus;
         }
      }

   }
}
