/*
 * Builds UnitTypeData records from static unit types and serves lookup by id or code, a scaled
 * timeout helper, and each type's full damage, armor and health for an avatar. calcFullParameters
 * writes into the same records that get and getAll hand out, so their full values reflect the
 * avatar at the last call. parse creates new records whose full stats start at 0.
 */
package com.garririx.storage.unit;

import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.domain.avatar.UnitUpgradeData;
import com.garririx.storage.DataStorage;
import com.garririx.storage.Storage;

import java.util.List;

import packet.Static;

public class UnitTypeStorage implements DataStorage<Static.StaticUnitType> {
    /**
     * Created empty in the constructor, so queries before parse return null rather than failing.
     * parse clears and refills this same Array.
     */
    private Array<UnitTypeData> unitTypes;

    public UnitTypeStorage() {
        unitTypes = new Array<UnitTypeData>();
    }

    public UnitTypeData get(long id) {
        for (UnitTypeData item : unitTypes) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public UnitTypeData getUnitTypeByCode(String code) {
        for (UnitTypeData item : unitTypes) {
            // A null argument matches no stored code, so the method returns null.
            if (item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }

    public Array<UnitTypeData> getAll() {
        return unitTypes;
    }

    @Override
    public void parse(List<Static.StaticUnitType> items) {
        // Clearing first stops repeated parse calls from duplicating entries. Records handed out
        // earlier are not updated.
        unitTypes.clear();
        for (Static.StaticUnitType item : items) {
            UnitTypeData el = new UnitTypeData();
            el.id = item.getId();
            el.code = item.getCode();
            el.description = item.getDescription();
            el.damage = item.getDamage();
            el.armor = item.getArmor();
            el.health = item.getHealth();
            el.limit = item.getLimit();
            el.minLevel = item.getMinLevel();
            el.name = item.getName();
            el.timeout = item.getTimeout();
            unitTypes.add(el);
        }
    }

    // Reduces the timeout by the given percent, rounded away from zero to whole minutes.
    public int getTimeout(int timeout, int scalePercent) {
        // For timeout 90 and 50%: 1.5 min × 50% = 0.75, rounded up to 1 min, so the result is 90 −
        // 60 = 30.
        float scaleTruncWith = ((float) timeout) / 60f;

        float scaleTrunc = (scaleTruncWith * (float) scalePercent) / 100f;
        if (scaleTrunc < 0) {
            scaleTrunc = (float) Math.ceil(Math.abs(scaleTrunc)) * -1;
        } else {
            scaleTrunc = (float) Math.ceil(scaleTrunc);
        }

        return timeout - Math.round(scaleTrunc * 60);
    }

    public void calcFullParameters(AvatarData avatar) {
        for (UnitTypeData unitType : unitTypes) {
            // Resetting to the base stats first stops repeated calls from adding the bonuses
            // twice.
            unitType.fullDamage = unitType.damage;
            unitType.fullArmor = unitType.armor;
            unitType.fullHealth = unitType.health;
            for (UnitTechData unitTech : avatar.unitTechs) {
                // Reads each owned tech's static record from the global Storage instance and adds
                // its damage, armor and health as flat amounts.
                Static.StaticUnitTech unitTechType = Storage.getInstance().techType.get(unitTech.unitTechTypeId);

                // A tech with unit type 0 applies to every unit type
                if (unitTechType.getUnitTypeId() == 0
                        || unitTechType.getUnitTypeId() == unitType.id) {
                    unitType.fullDamage += unitTechType.getDamage();
                    unitType.fullArmor += unitTechType.getArmor();
                    unitType.fullHealth += unitTechType.getHealth();
                }
            }

            // Upgrades apply only to their exact unit type, with no 0 wildcard. Base damage 10, a
            // global tech +2 and an upgrade +3 give fullDamage 15.
            for (UnitUpgradeData unitUpgrade : avatar.upgrades) {
                if (unitUpgrade.unitTypeId == unitType.id) {
                    unitType.fullDamage += unitUpgrade.damage;
                    unitType.fullArmor += unitUpgrade.armor;
                    unitType.fullHealth += unitUpgrade.health;
                }
            }
        }
    }
}
