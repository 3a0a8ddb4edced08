/*
 * Static factories that build scene2d images and buttons from texture atlas regions. Some look up
 * a region by its exact name. The prefix-based overloads instead collect every region whose name
 * starts with a given string, and assign those regions to button states by how many were found and
 * by atlas order. Nine-patch variants keep the given border widths fixed and stretch only the
 * middle, so the widget can be resized without distorting its edges.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class Component
{

    /**
     * The four ints are the pixel widths of the unstretched borders; findRegion yields null when
     * no region has that exact name.
     */
    public static NinePatch getNinePatch(TextureAtlas atlas, String region, int left, int right, int top,int bottom){
        return new NinePatch(atlas.findRegion(region), left, right, top, bottom);
    }

    public static NinePatchDrawable getNinePatchDrawable(TextureAtlas atlas, String region, int left, int right, int top, int bottom){
        return new NinePatchDrawable(getNinePatch(atlas,region,left,right,top,bottom));

    }

    /**
     * Matching is by prefix, so "play" also picks up "player", and an empty prefix returns every
     * region. Regions keep atlas order, and the state assignment in the button factories depends
     * on that order.
     */
    public static Array<TextureAtlas.AtlasRegion> extractRegions(TextureAtlas atlas, String prefix){
        Array<TextureAtlas.AtlasRegion> regions = new Array<TextureAtlas.AtlasRegion>();

        for (TextureAtlas.AtlasRegion aRegion : atlas.getRegions()) {
            if(aRegion.name.startsWith(prefix)){
                regions.add(aRegion);
            }
        }

      return regions;
    }

    /**
     * Builds a plain text button that shows the on region when released and the off region while
     * pressed, each as a nine-patch with 10-pixel borders; no image is drawn beside the text.
     */
    public static TextButton getImageTextButton(TextureAtlas atlas, String on, String off, BitmapFont font, String text){
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = getNinePatchDrawable(atlas,on,10,10,10,10);
        textButtonStyle.down = getNinePatchDrawable(atlas,off,10,10,10,10);
        textButtonStyle.font = font;

        return new TextButton(text, textButtonStyle);
    }

    public static ImageButton getImageButton(TextureAtlas atlas, String region){
        Array<TextureAtlas.AtlasRegion> regions = extractRegions(atlas, region);
        ImageButton.ImageButtonStyle bs = new ImageButton.ImageButtonStyle();
        // States follow the region count: one region serves as both up and down, two give up and
        // down, three add disabled, and four give up, over, down and disabled. Any other count,
        // including none, leaves the style without drawables. For regions "btn0" and "btn1" in
        // that order, btn0 shows at rest and btn1 while pressed.
        switch (regions.size){
            case 1:
                bs.up = new TextureRegionDrawable(regions.get(0));
                bs.down = new TextureRegionDrawable(regions.get(0));
                break;
            case 2:
            case 3:
                bs.up = new TextureRegionDrawable(regions.get(0));
                bs.down = new TextureRegionDrawable(regions.get(1));
                if(regions.size == 3)
                    bs.disabled = new TextureRegionDrawable(regions.get(2));
                break;

            case 4:
                bs.up = new TextureRegionDrawable(regions.get(0));
                bs.over = new TextureRegionDrawable(regions.get(1));
                bs.down = new TextureRegionDrawable(regions.get(2));
                bs.disabled = new TextureRegionDrawable(regions.get(3));
                break;
        }
        return new ImageButton(bs);
    }

    /**
     * Exact-name lookups, one per state, including a separate disabled look.
     */
    public static ImageButton getImageButton(TextureAtlas atlas, String up, String down, String disabled){
        TextureAtlas.AtlasRegion upRegion = atlas.findRegion(up);
        TextureAtlas.AtlasRegion downRegion = atlas.findRegion(down);
        TextureAtlas.AtlasRegion disabledRegion = atlas.findRegion(disabled);
        ImageButton.ImageButtonStyle bs = new ImageButton.ImageButtonStyle();
        bs.up = new TextureRegionDrawable(upRegion);
        bs.down = new TextureRegionDrawable(downRegion);
        bs.disabled = new TextureRegionDrawable(disabledRegion);
        return new ImageButton(bs);
    }

    /**
     * Like the three-name overload, but no disabled drawable is set.
     */
    public static ImageButton getImageButton(TextureAtlas atlas, String up, String down){
        TextureAtlas.AtlasRegion upRegion = atlas.findRegion(up);
        TextureAtlas.AtlasRegion downRegion = atlas.findRegion(down);
        ImageButton.ImageButtonStyle bs = new ImageButton.ImageButtonStyle();
        bs.up = new TextureRegionDrawable(upRegion);
        bs.down = new TextureRegionDrawable(downRegion);
        return new ImageButton(bs);
    }

    public static ImageTextButton getImageTextButton(TextureAtlas atlas, String region, BitmapFont font, String text){

        // Defaults: a label offset of 4 and 5-pixel nine-patch borders on every side.
        return getImageTextButton(atlas, region, font, text, 4, 5, 5, 5, 5);
    }

    public static ImageTextButton getImageTextButton(TextureAtlas atlas, String region, BitmapFont font, String text,  int pressedOffsetY, int left, int right, int top,int bottom){
        Array<TextureAtlas.AtlasRegion> regions = extractRegions(atlas, region);
        ImageTextButton.ImageTextButtonStyle bs = new ImageTextButton.ImageTextButtonStyle();
        bs.font =font;
        // With the same offset in all three states, the label is shifted by a fixed amount that
        // does not change when the button is pressed or checked.
        bs.unpressedOffsetY = bs.pressedOffsetY = bs.checkedOffsetY = pressedOffsetY;
        // Same count rules as the prefix-based image button, except that a single region is not
        // handled and leaves the button with no background.
        switch (regions.size){
            case 2:
            case 3:
                bs.up = new NinePatchDrawable(new NinePatch(regions.get(0), left, right,top,bottom));
                bs.down = new NinePatchDrawable(new NinePatch(regions.get(1), left, right,top,bottom));
                if(regions.size == 3)
                    bs.disabled = new NinePatchDrawable(new NinePatch(regions.get(2), left, right,top,bottom));
                break;
            case 4:
                bs.up = new NinePatchDrawable(new NinePatch(regions.get(0), left, right,top,bottom));
                bs.over = new NinePatchDrawable(new NinePatch(regions.get(1), left, right,top,bottom));
                bs.down = new NinePatchDrawable(new NinePatch(regions.get(2), left, right,top,bottom));
                bs.disabled = new NinePatchDrawable(new NinePatch(regions.get(3), left, right,top,bottom));
                break;
        }

        return new ImageTextButton(text, bs);
    }

    public static Image getImage(TextureAtlas atlas, String region) {
        return new Image(new TextureRegionDrawable(atlas.findRegion(region)));
    }

    /**
     * Nine-patch version, which stretches only the centre when the image is resized.
     */
    public static Image getImage(TextureAtlas atlas, String region, int left, int right,int top, int bottom) {
        return new Image(getNinePatchDrawable(atlas, region,left,right,top,bottom));
    }

}
