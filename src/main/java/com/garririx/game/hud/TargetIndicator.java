/*
 * Draws an edge-of-screen text marker for each registered world target that lies outside the
 * visible UI area. Targets are kept in a map keyed by id: addTarget fills it, and removeTarget or
 * clear empty it. On each draw, the avatar and every target are projected from the world camera
 * into UI coordinates, and targets already on screen are skipped. For the rest, one shared label
 * is placed where the line from the avatar toward the target meets a margin-inset border. resize
 * must run before draw so that the viewport size is known.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.LongMap;
import com.garririx.game.maps.entity.Avatar;
import com.garririx.game.utils.ScaleScreen;

public class TargetIndicator extends Actor {
    private final Stage ui;
    private final Camera camera;
    private final Avatar avatar;

    /**
     * One label inside a group is reused for every target, so draw sets its text and position just
     * before each draw call, and the group is what gets scaled.
     */
    private final Label label;
    private final Group labelGroup;

    /**
     * Copied from the UI camera by resize. Both stay zero until it runs, and with a zero size
     * every target counts as off-screen.
     */
    private float viewportWidth;
    private float viewportHeight;

    private final LongMap<TargetData> targets = new LongMap<TargetData>();
    /**
     * Scratch vectors reused by every draw call for the projected avatar and target positions.
     */
    private final Vector3 avatarPos = new Vector3();
    private final Vector3 target = new Vector3();

    public TargetIndicator(Stage ui, Camera camera, Avatar avatar) {
        this.ui = ui;
        this.camera = camera;
        this.avatar = avatar;

        BitmapFont font = new BitmapFont();
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);

        label = new Label("", labelStyle);
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);

        labelGroup = new Group();
        labelGroup.addActor(label);

        setTouchable(Touchable.disabled);
    }

    public void addTarget(long targetId, Vector2 target, String text) {
        // The position is copied, so later changes to the caller's vector do not move the marker.
        // A repeated id replaces the earlier entry.
        targets.put(targetId, new TargetData(target.cpy(), text));
    }

    @Override
    public void clear() {
        // Only the target map is emptied; the indicator itself stays where it is.
        targets.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        avatarPos.set(avatar.getX(), avatar.getY(), 0.0f);
        camera.project(avatarPos);
        ui.getCamera().unproject(avatarPos);
        // The y value is mirrored against the viewport height, and each target goes through the
        // same steps below, so both points share one coordinate frame.
        avatarPos.y = viewportHeight - avatarPos.y;

        for (LongMap.Entry<TargetData> entry : targets) {
            final TargetData targetData = entry.value;

            target.set(targetData.position.x, targetData.position.y, 0.0f);
            camera.project(target);
            ui.getCamera().unproject(target);
            target.y = viewportHeight - target.y;

            // Targets already on screen need no indicator.
            if (target.x > 0 && target.x < viewportWidth && target.y > 0 && target.y < viewportHeight)
                continue;

            // Unit vector from the avatar toward the target; only its signs and its y/x ratio are
            // used to pick the border point.
            final Vector2 direction = new Vector2(target.x - avatarPos.x, target.y - avatarPos.y).nor();

            float scale = ScaleScreen.getScale();
            // The margin keeps the label inside the screen, e.g. 80 pixels at scale 1 or 160 at
            // scale 2.
            float margin = 80.0f * scale;
            float x;
            float y;

            if (direction.x == 0) {
                x = avatarPos.x;
                y = (direction.y > 0) ? viewportHeight - margin : margin;
            } else if (direction.y == 0) {
                x = (direction.x > 0) ? viewportWidth - margin : margin;
                y = avatarPos.y;
            } else {
                // The point first meets the left or right inset edge along the line through the
                // avatar; if that lands outside the vertical band, the top or bottom edge is used
                // instead. Example: viewport 800 by 600, margin 80, avatar at (400, 300),
                // direction (0.71, 0.71) gives slope 1 and c = -100. Then x = 720 gives y = 620 >
                // 520, so y becomes 520 and x = 620.
                float slope = direction.y / direction.x;
                float c = avatarPos.y - avatarPos.x * slope;

                x = (direction.x > 0) ? viewportWidth - margin : margin;
                y = slope * x + c;

                if (y < margin || y > viewportHeight - margin) {
                    y = (direction.y > 0) ? viewportHeight - margin : margin;
                    x = (y - c) / slope;
                }
            }

            // Clamping also covers the axis-aligned cases, where the avatar's own x or y is used
            // and may lie outside the inset band.
            x = Math.max(margin, Math.min(x, viewportWidth - margin));
            y = Math.max(margin, Math.min(y, viewportHeight - margin));

            label.setText(targetData.text);
            labelGroup.setPosition(x, y);
            labelGroup.setScale(scale);
            // Every marker gets a fixed 70 percent alpha; parentAlpha is still passed to the group
            // draw.
            label.setColor(1.0f, 1.0f, 1.0f, 0.7f);
            labelGroup.draw(batch, parentAlpha);
        }
    }

    public void removeTarget(long targetId) {
        targets.remove(targetId);
    }

    static class TargetData {
        public final Vector2 position;
        public final String text;

        public TargetData(Vector2 position, String text) {
            this.position = position;
            this.text = text;
        }
    }

    public void resize() {
        viewportWidth = ui.getCamera().viewportWidth;
        viewportHeight = ui.getCamera().viewportHeight;
    }
}
