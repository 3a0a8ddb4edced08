/*
 * Places a battle flag entity on the Tpmap for each battle mark and tracks the flags by battle id,
 * so each mark shows once. Marks that started over an hour ago are skipped unless the selected
 * avatar is an admin. getFlags lists the marks at a map position, and remove or removeAll take
 * flags back off the map.
 */
package com.garririx.game.managers;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.BattleMarkData;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.entity.BattleFlag;
import com.garririx.game.utils.Assets;

import java.util.Calendar;

public class BattleFlagManager implements Disposable {
    private final Assets assets = Assets.getInstance();

    private ObjectMap<Long, BattleFlag> battleFlagsMap = new ObjectMap<Long, BattleFlag>();
    private final Tpmap map;
    private final TextureAtlas atlas;

    public BattleFlagManager(Tpmap map) {
        this.map = map;
        atlas = (TextureAtlas)assets.get("entity/entity_elements.atlas");
    }

    public void create(Array<BattleMarkData> battleMarkList) {
        for (BattleMarkData mark : battleMarkList) create(mark);
    }

    public void create(BattleMarkData battle) {
        // Null marks and ids that already have a flag are ignored, so repeated lists do not stack
        // flags.
        if (battle == null || battleFlagsMap.get(battle.id) != null) return;

        Calendar calendar = Calendar.getInstance();
        // The cutoff is the current time minus one hour. A battle that started two hours ago is
        // skipped, while one that started 30 minutes ago still gets a flag.
        calendar.add(Calendar.HOUR, -1);
        if (battle.timeStart.before(calendar.getTime()) && !Model.getInstance().player.selectedAvatar.isAdmin()) return;

        BattleFlag battleFlag = new BattleFlag(battle, atlas.findRegion("battle_flag"));
        map.addEntity(battleFlag);
        battleFlagsMap.put(battle.id, battleFlag);
    }

    @Override
    public void dispose() {
        removeAll();
    }

    public Array<BattleMarkData> getFlags(int position) {
        Array<BattleMarkData> result = new Array<BattleMarkData>();
        for (BattleFlag battleFlag : battleFlagsMap.values()) {
            if (battleFlag.battle.position == position)
                result.add(battleFlag.battle);
        }
        return result;
    }

    public void remove(long id) {
        if (battleFlagsMap.containsKey(id)) {
            BattleFlag battleFlag = battleFlagsMap.remove(id);
            // The containsKey check means an unknown id never reaches removeEntity.
            map.removeEntity(battleFlag);
        }
    }

    public void removeAll() {
        for (BattleFlag battleFlag : battleFlagsMap.values()) {
            map.removeEntity(battleFlag);
        }
        battleFlagsMap.clear();
    }
}
