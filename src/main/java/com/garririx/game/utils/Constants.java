/*
 * Holds the project's fixed numbers and strings: the 1024x576 reference screen size, and relative
 * asset paths for music, sound effects, fonts, texture atlases, unit and map JSON files and the
 * i18n bundle. It also holds a shader key, atlas region names and the list of map files. Every
 * member is public static final and is read directly by other classes. Among the shown classes,
 * StartingAssets uses the preloader paths, ARIAL_BOLD_16, ARIAL_BOLD_FONT_PATH and
 * DEFAULT_BUNDLE_PATH. MAPS holds 52 .tpmap paths built with Arrays.asList, so the list has a
 * fixed size: add and remove throw UnsupportedOperationException, while set can still replace an
 * entry even though the field is final.
 */
package com.garririx.game.utils;

import java.util.Arrays;
import java.util.List;

/**
 * The int and String fields with literal values are compile-time constants, which javac copies
 * into every class that reads them, so after changing one those classes must be recompiled as
 * well; MAPS is not a constant of that kind.
 */
public class Constants {

	/**
	 * Reference layout size with aspect 576/1024 = 0.5625 (16:9). ScaleScreen keeps its own 1024f
	 * and 576f copies instead of reading these, so a change here does not reach its scale
	 * calculation.
	 */
	public static final int SCREEN_WIDTH = 1024;
	public static final int SCREEN_HEIGHT = 576;
	/**
	 * StartingAssets queues exactly one of these two preloader textures, picking the second only
	 * when HolidayUtils reports October 31, and getPreloader later fetches it by that same path.
	 */
	public static final String PRELOADER_BACKGROUND_PATH = "preloader_bg.png";
	public static final String PRELOADER_HALLOWEN_BACKGROUND_PATH = "preloader_hallowen.png";

	/* ASSETS */

	// MUSIC
	public static final String MAIN_THEME_PATH = "sound/music/01 - Main Theme.mp3";
	/**
	 * Music paths are relative to the assets root and must match the files on disk exactly,
	 * spaces, number prefixes and capitalisation included, since Android asset lookup is
	 * case-sensitive.
	 */
	public static final String WAYLAND_PATH = "sound/music/02 - Vailand.mp3";
	public static final String OSEON_PATH = "sound/music/03 - Oseon.mp3";
	public static final String FREE_PLANET_PATH = "sound/music/04 - Free Planet.mp3";
	public static final String PORTALS_PATH = "sound/music/05 - Portals.mp3";
	public static final String MINE_PLANET_PATH = "sound/music/06 - Mine Planet.mp3";
	public static final String BATTLE_THEME_1 = "sound/music/07 - Battle Theme 1.mp3";
	public static final String BATTLE_THEME_2 = "sound/music/08 - Battle Theme 2.mp3";
	public static final String ALERT_PATH = "sound/music/10 - Alert.mp3";
	/**
	 * Not every music file name carries a number prefix, so these paths cannot be built from a
	 * track index and each one is spelled out literally.
	 */
	public static final String BATTLE_START_PATH = "sound/music/Battle start.mp3";
	public static final String BATTLE_END_PATH = "sound/music/12 - Battle end.mp3";
	public static final String START_LOOP_PATH = "sound/music/11 - Start loop.mp3";
	public static final String END_LOOP_PATH = "sound/music/13 - End loop.mp3";
	public static final String NEW_LEVEL_PATH = "sound/music/14 - New level.mp3";
	public static final String NEW_ROUND_PATH = "sound/music/Battle new round.mp3";

	// SOUND
	public static final String OPEN_WINDOW_PATH = "sound/fx/1. Open_Window.mp3";
	/**
	 * Sound effect paths follow the same rule: the numbers, parentheses, commas and spaces in the
	 * file names are all part of the path that has to match.
	 */
	public static final String CLOSE_WINDOW_PATH = "sound/fx/2. Close_Window.mp3";
	public static final String BUY_SOUND_PATH = "sound/fx/3. Buy.mp3";
	public static final String SELL_SOUND_PATH = "sound/fx/4. Sell.mp3";
	public static final String TELEPORT_PATH = "sound/fx/5. Teleport (move to a new planet, enter the game).mp3";
	public static final String MAIL_INCOMING_PATH = "sound/fx/6. Mail_Incoming.mp3";
	public static final String CLICK_USUAL_PATH = "sound/fx/7. Click_Usual.mp3";
	public static final String STRIKER_HIT_PATH = "sound/fx/8. Striker_Hit.mp3";
	public static final String BLASER_SHOT_PATH = "sound/fx/9. Blaser_Shot.mp3";
	public static final String HAMMER_BEAM_PATH = "sound/fx/10. Hummer_Beam.mp3";
	public static final String HIT_INTO_SHIELD_PATH = "sound/fx/11. Hit_into_shield.mp3";
	public static final String UNIT_DEATH_PATH = "sound/fx/12. Unit_death.mp3";
	public static final String SELECT_UNIT_PATH = "sound/fx/13. Select_Unit (train_unit).mp3";
	public static final String DYNAMIC_SHIELD_PATH = "sound/fx/14. Artifact - Dynamic_Shield.mp3";
	public static final String DOUBLE_STRENGTH_PATH = "sound/fx/15. Artifact - Double_Strength.mp3";
	public static final String HEALING_PATH = "sound/fx/16. Artifact - Healing.mp3";
	public static final String BEAM_OF_DEATH_PATH = "sound/fx/17. Artifact - Beam_of_Death.mp3";
	public static final String CAPTURE_GATE_PATH = "sound/fx/18. Capture_a_Portal.mp3";
	public static final String CAPTURE_MINE_PATH = "sound/fx/19. Capture_a_Mine.mp3";
	public static final String CAPTURE_CITADEL_PATH = "sound/fx/20. Capture_a_Citadel.mp3";
	public static final String LEAVE_BUILDING_PATH = "sound/fx/21. Leave portal, mine, digg.mp3";
	public static final String START_TREASURE_DIG_PATH = "sound/fx/22. Start_treasure_digging.mp3";
	public static final String REWARD_MINE_COOKIE_PATH = "sound/fx/23. Successfull_mine, dig, pryanik.mp3";
	public static final String JOIN_GUILD_PATH = "sound/fx/24. Join_guild.mp3";
	public static final String BUY_TIME_BUSTER_PATH = "sound/fx/25. Buy_time_booster.mp3";
	public static final String BUY_TIME_SLOWER_PATH = "sound/fx/26. Buy_time_slower.mp3";
	public static final String SET_POINT_PATH = "sound/fx/27. Set_slot.mp3";
	public static final String BUY_CRYSTAL_PATH = "sound/fx/28. Buy_crystal.mp3";
	public static final String CRYSTAL_TO_ENERGY_PATH = "sound/fx/29. Exchange_crystal_to_energy.mp3";
	public static final String TIMER_10_PATH = "sound/fx/30. Timer_10 sec.mp3";

	// BUNDLE
	public static final String DEFAULT_BUNDLE_PATH = "i18n/bundle";

	// FONTS
	public static final String VERDANA_BOLD_16 = "Verdana-Bold_14.ttf";
	/**
	 * These folderless .ttf names have the same form as ARIAL_BOLD_16 below, which is an
	 * AssetManager key rather than a file to open.
	 */
	public static final String VERDANA_BOLD_12 = "Verdana-Bold_12.ttf";
	public static final String CENTRY_GOTHIC_BOLD_40 = "CenturyGothic_40.ttf";
	public static final String CENTRY_GOTHIC_24 = "CenturyGothic_24.ttf";
	public static final String CENTRY_GOTHIC_BOLD_14 = "CenturyGothic_14.ttf";
	/**
	 * StartingAssets loads this key as a 16-pixel BitmapFont generated from ARIAL_BOLD_FONT_PATH;
	 * the .ttf ending only routes it to the FreeType loader, and no file with this name is read.
	 */
	public static final String ARIAL_BOLD_16 = "arialbd_16.ttf";

	/**
	 * The .fnt files are pre-rendered bitmap font descriptors, so size and glyph set are fixed in
	 * the file; each one references page images that must sit beside it in fonts/.
	 */
	public static final String ARIAL_12_FONT_PATH = "fonts/arial_12.fnt";
	public static final String ARIAL_14_FONT_PATH = "fonts/arial_14.fnt";
	public static final String ARIAL_16_FONT_PATH = "fonts/arial_16.fnt";

	public static final String ARIAL_14_BOLD_FONT_PATH = "fonts/arial_14_bold.fnt";
	public static final String ARIAL_25_BOLD_NUMBERS_FONT_PATH = "fonts/arial_25_bold_numbers.fnt";

	public static final String CENTRY_GOTHIC_15_FONT_PATH = "fonts/centry_gothic_15.fnt";
	public static final String CENTRY_GOTHIC_20_FONT_PATH = "fonts/centry_gothic_20.fnt";

	public static final String CENTRY_GOTHIC_BOLD_20_FONT_PATH = "fonts/centry_gothic_bold_20.fnt";
	public static final String CENTRY_GOTHIC_BOLD_25_FONT_PATH = "fonts/centry_gothic_bold_25.fnt";

	/**
	 * Real TrueType files that a FreeType generator reads; ARIAL_BOLD_FONT_PATH is the
	 * fontFileName StartingAssets passes when it generates ARIAL_BOLD_16.
	 */
	public static final String VERDANA_BOLD_FONT_PATH = "fonts/Verdana-Bold.ttf";
	public static final String CENTRY_GOTHIC_FONT_PATH = "fonts/Century Gothic.ttf";
	public static final String ARIAL_BOLD_FONT_PATH = "fonts/arialbd.ttf";
	public static final String CENTRY_GOTHIC_BOLD_FONT_PATH = "fonts/GOTHICB.TTF";

	// UI ATLAS
	public static final String LOGIN_ATLAS_PATH = "login/login.atlas";
	/**
	 * Each .atlas file lists named regions plus the page images holding them, and those images are
	 * resolved relative to the atlas file's own folder.
	 */
	public static final String WINDOW_ATLAS_PATH = "ui/window.atlas";
	public static final String HUD_ATLAS_PATH = "ui/hud.atlas";
	public static final String PROFILE_ATLAS_PATH = "ui/profile.atlas";
	public static final String WORKSHOP_ATLAS_PATH = "ui/workshop.atlas";
	public static final String COMMON_ATLAS_PATH = "ui/common.atlas";
	public static final String BARRACK_ATLAS_PATH = "ui/barrack.atlas";

	/**
	 * Region names, not paths: they are looked up inside an atlas that is already loaded.
	 */
	public static final String SOUND_OFF_REGION_NAME = "sound_off";
	public static final String SOUND_ON_REGION_NAME = "sound_on";
	public static final String BUILDINGS_ATLAS_PATH = "buildings/buildings.atlas";
	public static final String BATTLE_ATLAS_PATH = "units/battle_elements.atlas";
	public static final String MAP_ARTEFACTS_ATLAS_PATH = "maps/map_artefacts.atlas";

	// UNIT IMAGES
	public static final String UNIT_FARN_FRONT_IMAGE_PATH = "units/unit_FAR_ALL_f.json";
	/**
	 * Each OSEON variant uses the same file name as its default counterpart, only under
	 * units/oseon/, with _f and _b ending the front and back files.
	 */
	public static final String UNIT_FARN_FRONT_OSEON_IMAGE_PATH = "units/oseon/unit_FAR_ALL_f.json";
	public static final String UNIT_FARN_BACK_IMAGE_PATH = "units/unit_FAR_ALL_b.json";
	public static final String UNIT_FARN_BACK_OSEON_IMAGE_PATH= "units/oseon/unit_FAR_ALL_b.json";

	public static final String UNIT_HAVY_FRONT_IMAGE_PATH = "units/unit_HEAVY_ALL_f.json";
	public static final String UNIT_HAVY_FRONT_OSEON_IMAGE_PATH = "units/oseon/unit_HEAVY_ALL_f.json";
	public static final String UNIT_HAVY_BACK_IMAGE_PATH = "units/unit_HEAVY_ALL_b.json";
	public static final String UNIT_HAVY_BACK_OSEON_IMAGE_PATH = "units/oseon/unit_HEAVY_ALL_b.json";

	public static final String UNIT_HAMER_FRONT_IMAGE_PATH = "units/unit_CLOSE_ALL_f.json";
	public static final String UNIT_HAMER_FRONT_OSEON_IMAGE_PATH = "units/oseon/unit_CLOSE_ALL_f.json";
	public static final String UNIT_HAMER_BACK_IMAGE_PATH = "units/unit_CLOSE_ALL_b.json";
	public static final String UNIT_HAMER_BACK_OSEON_IMAGE_PATH = "units/oseon/unit_CLOSE_ALL_b.json";


	// PLANET IMAGES
	public static final String WRESTLER_IMAGE_PATH = "entity/wrestler.atlas";
	/**
	 * Unlike the unit and map object entries, which are JSON files, these planet images are
	 * texture atlases.
	 */
	public static final String MARINE_IMAGE_PATH = "entity/marine.atlas";
	public static final String STD_WAYLAND_IMAGE_PATH = "entity/std_wayland.atlas";
	public static final String STD_OSEON_IMAGE_PATH = "entity/std_oseon.atlas";

	// MAP OBJECT
	public static final String AQUA_IMAGE_PATH = "maps/aqua.json";
	/**
	 * Map object images are JSON descriptors, as the unit images above are, rather than atlases.
	 */
	public static final String GRASS_IMAGE_PATH = "maps/grass.json";
	public static final String STONES_IMAGE_PATH = "maps/stones.json";
	public static final String TREE_IMAGE_PATH = "maps/trees.json";

	// ATLAS FILE ENTITY
	public static final String ENTITY_ELEMENTS_IMAGE_PATH = "entity/entity_elements.atlas";

	// SHADERS
	public static final String TINT_SHADER = "tint_shader";

	/* Game */

	public static final List<String> MAPS = Arrays.asList("maps/oseon_1.tpmap", "maps/wayland_1.tpmap",
			"maps/eris_1.tpmap", "maps/eris_2.tpmap", "maps/eris_3.tpmap", "maps/eris_4.tpmap",
			"maps/dogras_1.tpmap", "maps/dogras_2.tpmap", "maps/dogras_3.tpmap", "maps/dogras_4.tpmap",
			"maps/sentaris_1.tpmap", "maps/sentaris_2.tpmap", "maps/sentaris_3.tpmap", "maps/sentaris_4.tpmap", "maps/sentaris_5.tpmap",
			"maps/kae_1.tpmap", "maps/kae_2.tpmap", "maps/kae_3.tpmap",
			"maps/shead_1.tpmap", "maps/shead_2.tpmap",
			"maps/mauro_1.tpmap", "maps/mauro_2.tpmap", "maps/mauro_3.tpmap", "maps/mauro_4.tpmap", "maps/mauro_5.tpmap", "maps/mauro_6.tpmap", "maps/mauro_7.tpmap", "maps/mauro_8.tpmap",
			"maps/oseon_small_gate_1.tpmap", "maps/oseon_small_gate_2.tpmap", "maps/oseon_small_gate_3.tpmap", "maps/oseon_small_gate_4.tpmap", "maps/wayland_small_gate_1.tpmap", "maps/wayland_small_gate_2.tpmap", "maps/wayland_small_gate_3.tpmap", "maps/wayland_small_gate_4.tpmap",
			"maps/oseon_middle_gate_1.tpmap", "maps/oseon_middle_gate_2.tpmap", "maps/oseon_middle_gate_3.tpmap", "maps/oseon_middle_gate_4.tpmap", "maps/wayland_middle_gate_1.tpmap", "maps/wayland_middle_gate_2.tpmap", "maps/wayland_middle_gate_3.tpmap", "maps/wayland_middle_gate_4.tpmap",
			"maps/oseon_large_gate_1.tpmap", "maps/oseon_large_gate_2.tpmap", "maps/oseon_large_gate_3.tpmap", "maps/oseon_large_gate_4.tpmap", "maps/wayland_large_gate_1.tpmap", "maps/wayland_large_gate_2.tpmap", "maps/wayland_large_gate_3.tpmap", "maps/wayland_large_gate_4.tpmap"
	);
}
