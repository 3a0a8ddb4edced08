package com.garririx.game.battle;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.events.EventDispatcher;
import com.garririx.events.EventListener;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.battle.units.UnitArtefactSlot;
import com.garririx.game.battle.units.UnitFarn;
import com.garririx.game.battle.units.UnitHamer;
import com.garririx.game.battle.units.UnitHavy;
import com.garririx.game.screens.shaker.ScreenShaker;
import com.garririx.game.utils.Assets;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;
import com.garririx.storage.unit.UnitTypeData;

import java.util.List;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import packet.Battle;

import com.badlogic.gdx.utils.viewport.Viewport;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.garririx.events.GameEvents;

public class Battlefield extends Group implements InputProcessor, EventListener<Boolean> {

    private static final String TAG = "Battlefield";

    private final Assets assets = Assets.getInstance();

    /**
     * Хранилище данных.
     */
    private final Storage storage = Storage.getInstance();

    /**
     * Класс взаимодействия с сервером.
     */
    private final Commander commander = Commander.getInstance();


    /**
     * Основная модель данных.
     */
    private final Model model = Model.getInstance();

    /**
     * Диспетчер событий.
     */
    private final EventDispatcher<Boolean> dispatcher = new EventDispatcher<Boolean>();

    /**
     * Текущая точка для поиска юнита под нажатием.
     */
    private final Vector3 point = new Vector3();

    /**
     * Список верхних юнитов.
     */
    private Array<Unit> topUnits = new Array<Unit>(3);

    /**
     * Список нижних юнитов.
     */
    private Array<Unit> bottomUnits = new Array<Unit>(3);

    /**
     * Список позиций для верхних юнитов.
     */
    private Array<Vector2> topUnitPositions = new Array<Vector2>(3);

    /**
     * Список позиций для нижних юнитов.
     */
    private Array<Vector2> bottomUnitPositions = new Array<Vector2>(3);

    /**
     * Список линий.
     */
    private Array<LineAttack> lineAttackList = new Array<LineAttack>(2);

    /**
     * Текущее количество выделенных юнитов.
     */
    private int numSelected;

    /**
     * Текущий индекс линии.
     */
    private int currentLineAttackIndex;

    /**
     * Блокировка ввода.
     */
    private boolean lockInteractive;

    /**
     * Аватар игрока.
     */
    private AvatarData avatar;

    /**
     * Аватар оппонента.
     */
    private AvatarData opponent;

    /**
     * Класс тряски камеры.
     */
    public final ScreenShaker screenShaker;

    /**
     * Общий рендер для скелетных анимаций.
     */
    private final SkeletonRenderer skeletonRenderer;

    /**
     * Очередь анимации артефактов.
     */
    private ArtefactAnimationQueue artefactsAnimationQueue;

    /**
     * Очередь анимации юнитов.
     */
    private UnitAnimationQueue unitAnimationQueue;

    /**
     * Очередь анимации HP.
     */
    private AnimationQueue animationHPQueue;

    /**
     * Текущий артефакт.
     */
    private ArtefactData artefact;

    /**
     * Возможность применять артефакт.
     */
    private boolean artefactMode;

    /**
     * Текущий юнит с артефактом
     */
    private Unit unitArtefact;

    /**
     * Chains the turn playback. ARTEFACT_ANIMATION_FINISHED comes from the artefact queue and
     * starts the unit queue. UNITS_ANIMATION_FINISHED comes from the unit queue and plays the
     * damage numbers. Other event types are ignored.
     */
    @Override
    public void onEvent(int type, Boolean parameter) {
        switch (type) {
            case GameEvents.ARTEFACT_ANIMATION_FINISHED:
                unitAnimationQueue.start();
                break;
            case GameEvents.UNITS_ANIMATION_FINISHED:
                // Runs after the damage step: the dead units fall, the living ones become active
                // again, input is unlocked and ROUND_ANIMATION_COMPLETE tells listeners the turn
                // has been played out.
                animationHPQueue.setColmpleteListener(new AnimationQueue.ColmpleteListener() {
                    @Override
                    public void complete() {
                        runDeathAnimation();
                        activateUnits();
                        // This is the only place where the lock taken in sendAttackRequest is
                        // released.
                        lockInteractive = false;
                        dispatcher.dispatch(GameEvents.ROUND_ANIMATION_COMPLETE, true);
                    }
                });
                animationHPQueue.add(new AnimationQueue.Animation() {
                    @Override
                    public boolean isComplete() {
                        return true;
                    }

                    @Override
                    public void start() {
                        for (final Unit unit : topUnits) {
                            // Only negative values are shown; a zero or positive damage value
                            // shows nothing.
                            if (unit.unitData.getDamageDone() < 0) {
                                unit.showDamage(unit.unitData.getDamageDone());
                            }
                        }
                        for (final Unit unit : bottomUnits) {
                            if (unit.unitData.getDamageDone() < 0) {
                                unit.showDamage(unit.unitData.getDamageDone());
                            }
                        }
                    }
                });
                animationHPQueue.start();
                break;
        }
    }

    public Battlefield(final OrthographicCamera screenContext, final Viewport battleContext) {
        // Настраиваем тряску экрана.
        screenShaker = new ScreenShaker(screenContext);
        // Создаем общий рендер для скилетных аннимаций.
        skeletonRenderer = new SkeletonRenderer();
        // All units and attack lines share this renderer, so this setting applies to every one of
        // them.
        skeletonRenderer.setPremultipliedAlpha(true);
        // Заполняем список позиций для юнитов.
        for (int i = 0; i < 3; i++) {
            // Three columns 288 apart give x values of 184, 472 and 760. Bottom units stand at y
            // 90 and top units at y 345, inside a field 864 wide and 510 high.
            bottomUnitPositions.add(new Vector2(184 + 288 * i, 90));
            topUnitPositions.add(new Vector2(184 + 288 * i, 345));
        }
        // Размер поля.
        setWidth(864);
        setHeight(510);
        // Очередь анимации артефактов.
        artefactsAnimationQueue = new ArtefactAnimationQueue();
        // The artefact queue signals 11 and the unit queue signals 12 to this field, which starts
        // the next stage in onEvent.
        artefactsAnimationQueue.getDispatcher().addListener(GameEvents.ARTEFACT_ANIMATION_FINISHED, this);
        addActor(artefactsAnimationQueue);
        // Очередь анимации юнитов.
        unitAnimationQueue = new UnitAnimationQueue();
        unitAnimationQueue.getDispatcher().addListener(GameEvents.UNITS_ANIMATION_FINISHED, this);
        addActor(unitAnimationQueue);
        // Очередь HP юнитов.
        animationHPQueue = new AnimationQueue();
        // The HP queue gets no listener here; its completion handler is set anew on each turn in
        // onEvent.
        addActor(animationHPQueue);
    }

    /**
     * Добавляем на юнита артефакт.
     *
     * @param unit     юнит.
     * @param artefact артефакт.
     */
    private void addUnitArtefact(final Unit unit, final ArtefactData artefact) {
        unit.setArtefact(artefact);
        // Hides the slots of units without an artefact, leaving the slot of the unit that now
        // holds one visible, and leaves artefact mode.
        hideAllArtefactSlots(true);
    }

    /**
     * @return Получить количество юнитов для правильной обработки кликов.
     */
    private int availableSelectNum() {
        // Sets the limit of complete attack lines: one fewer than the smaller count of living
        // units on the two sides, raised to 1 when that gives 0. With 3 and 3 alive it is 2, with
        // 2 and 3 it is 1, and with 1 and 3 it is also 1. If either side has no living units the
        // result is -1, so no selection passes the checks in touchDown.
        int num = Math.min(avatar.getNumAliveUnits(), opponent.getNumAliveUnits()) - 1;
        num = num == 0 ? 1 : num;
        return num;
    }

    /**
     * Деактивирование линии.
     *
     * @param lineAttack линия юнитов.
     */
    private void clearLineAttack(final LineAttack lineAttack) {
        // The attacker's line index is reset so a later tap treats it as unselected.
        lineAttack.firstUnit.unselect();
        lineAttack.firstUnit.lineIndex = -1;
        // numSelected counts only complete lines, since it is raised only when a target is
        // assigned. It is therefore lowered only when a target was present.
        if (lineAttack.secondUnit != null) {
            lineAttack.secondUnit.unselect();
            --numSelected;
        }
        lineAttack.clear();
        lineAttack.setVisible(false);
    }

    /**
     * Создание и добавление линий.
     */
    private void createLineAttack() {
        currentLineAttackIndex = 0;
        for (int i = 0; i < 2; i++) {
            final LineAttack lineAttack = new LineAttack(skeletonRenderer);
            lineAttack.setVisible(false);
            lineAttackList.add(lineAttack);
            addActor(lineAttack);
        }
    }

    /**
     * Создание и добавление юнитов.
     *
     * @param units         Информация о юнитах с сервера.
     * @param state         состояние юнита.
     * @param positions     список позиций юнита.
     * @param damageEnabled Использовать ли набор скелетов из папки oseon.
     * @return Массив юнитов.
     */
    private Array<Unit> createUnits(final Array<UnitData> units, final Unit.UnitState state, final Array<Vector2> positions, final boolean damageEnabled) {
        // Units are sorted before building and dead units are skipped. The returned list may
        // therefore hold fewer entries than the data, in the sort order of UnitData.
        units.sort();
        final Array<Unit> list = new Array<Unit>(3);
        for (int i = 0; i < units.size; i++) {
            final UnitData data = units.get(i);
            final UnitTypeData unitTypeData = storage.unitType.get(data.unitTypeId);
            Unit unit = null;
            String path;
            if (data.isAlive) {
                switch (unitTypeData.code) {
                    case "farn":
                        // Top units use the files ending in _f and bottom units those ending in
                        // _b; damageEnabled picks the oseon set.
                        if (damageEnabled) {
                            path = state.equals(Unit.UnitState.TOP) ? "units/oseon/unit_FAR_ALL_f.json" : "units/oseon/unit_FAR_ALL_b.json";
                        } else {
                            path = state.equals(Unit.UnitState.TOP) ? "units/unit_FAR_ALL_f.json" : "units/unit_FAR_ALL_b.json";
                        }
                        final SkeletonData unitFarnSkeletonData = assets.get(path);
                        unit = new UnitFarn(skeletonRenderer, unitFarnSkeletonData);
                        break;
                    case "havy":
                        if (damageEnabled) {
                            path = state.equals(Unit.UnitState.TOP) ? "units/oseon/unit_HEAVY_ALL_f.json" : "units/oseon/unit_HEAVY_ALL_b.json";
                        } else {
                            path = state.equals(Unit.UnitState.TOP) ? "units/unit_HEAVY_ALL_f.json" : "units/unit_HEAVY_ALL_b.json";
                        }
                        final SkeletonData unitHavySkeletonData = assets.get(path);
                        unit = new UnitHavy(skeletonRenderer, unitHavySkeletonData);
                        break;
                    case "hamer":
                        if (damageEnabled) {
                            path = state.equals(Unit.UnitState.TOP) ? "units/oseon/unit_CLOSE_ALL_f.json" : "units/oseon/unit_CLOSE_ALL_b.json";
                        } else {
                            path = state.equals(Unit.UnitState.TOP) ? "units/unit_CLOSE_ALL_f.json" : "units/unit_CLOSE_ALL_b.json";
                        }
                        final SkeletonData unitHamerSkeletonData = assets.get(path);
                        unit = new UnitHamer(skeletonRenderer, unitHamerSkeletonData);
                        break;
                }
                unit.setScreenShaker(screenShaker);
                unit.unitData = data;
                unit.unitState = state;
                unit.updateParameters();
                // Slots are 1-based and map to 0-based positions: slot 1 goes to x 184 and slot 3
                // to x 760. A slot outside 1..3 has no position.
                unit.index = data.slot - 1;
                unit.setPosition(positions.get(unit.index).x, positions.get(unit.index).y);
                unit.stand();
                addActor(unit);
                list.add(unit);
            }
        }
        return list;
    }

    /**
     * Деактивирование юнита.
     */
    private void deactivateUnits() {
        for (final Unit unit : bottomUnits) {
            unit.deactivate();
        }
        for (final Unit unit : topUnits) {
            unit.deactivate();
        }
    }

    /**
     * Находим юнит по идентификатору.
     *
     * @param units список юнитов.
     * @param id    идентификатор.
     * @return Юнит с указанным идентификатором или null.
     */
    private Unit getUnitById(final Array<Unit> units, final long id) {
        for (final Unit unit : units) {
            if (unit.unitData.id == id) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Находим юнит по позиции.
     *
     * @param units список юнитов.
     * @param point точка.
     * @return Юнит в указанной позиции.
     */
    private Unit getUnitByPoint(final Array<Unit> units, final Vector3 point) {
        for (final Unit unit : units) {
            // Dead units are skipped so a tap cannot select them.
            if (!unit.isDead && unit.contains(point.x, point.y)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Скрываем все слоты артефактов
     *
     * @param canArtefact Не скрывать слоты юнитов, у которых уже есть артефакт.
     */
    private void hideAllArtefactSlots(final boolean canArtefact) {
        for (final Unit unit : topUnits) {
            // With true, slots of units holding an artefact stay visible; with false every slot is
            // hidden. Artefact mode is switched off in both cases.
            if (canArtefact && unit.getArtefact() != null) {
                continue;
            }
            unit.hideArtefactSlot();
        }
        for (final Unit unit : bottomUnits) {
            if (canArtefact && unit.getArtefact() != null) {
                continue;
            }
            unit.hideArtefactSlot();
        }
        artefactMode = false;
    }

    /**
     * Старт анимации умирания.
     */
    private void runDeathAnimation() {
        for (final Unit unit : bottomUnits) {
            if (!unit.unitData.isAlive && !unit.isDead) {
                unit.die();
            }
        }
        for (final Unit unit : topUnits) {
            if (!unit.unitData.isAlive && !unit.isDead) {
                unit.die();
            }
        }
    }

    /**
     * Открываем слоты артефактов.
     *
     * @param units юниты.
     */
    private void showArtefactSlots(final Array<Unit> units) {
        for (final Unit unit : units) {
            if (unit.unitData.isAlive) {
                unit.showArtefactSlot();
            }
        }
    }

    /**
     * Активация юнита.
     */
    public void activateUnits() {
        for (final Unit unit : bottomUnits) {
            if (unit.unitData.isAlive) {
                unit.activate();
            }
        }
        for (final Unit unit : topUnits) {
            if (unit.unitData.isAlive) {
                unit.activate();
            }
        }
    }

    /**
     * Получаем нижнего юнита.
     *
     * @param slot слот юнита.
     * @return Юнит из указанного слота.
     */
    public Unit getBottomUnitBySlot(final int slot) {
        for (final Unit unit : bottomUnits) {
            // Compares the 1-based slot, not the 0-based index.
            if (unit.unitData.slot == slot) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Получаем локальный диспетчер событий.
     *
     * @return Возвращаем диспетчер событий.
     */
    public EventDispatcher<Boolean> getDispatcher() {
        return dispatcher;
    }

    /**
     * Получаем верхнего юнита.
     *
     * @param slot слот юнита.
     * @return Юнит из указанного слота.
     */
    public Unit getTopUnitBySlot(final int slot) {
        for (final Unit unit : topUnits) {
            if (unit.unitData.slot == slot) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Проверка на действие юнита
     *
     * @param unitStrike   атаки юнитов
     * @param useArtefacts используемые артефакты
     * @param id           идентификатор юнита
     * @return правда или ложь
     */
    public boolean hasActionUnit(final List<Battle.UnitAttackDto> unitStrike, final List<Battle.UseArtefactDto> useArtefacts, final long id) {
        for (final Battle.UnitAttackDto unitAttackDto : unitStrike) {
            if (unitAttackDto.getUnitId() == id) {
                return true;
            }
        }
        for (final Battle.UseArtefactDto useArtefactDto : useArtefacts) {
            // A heal artefact on a unit does not count as an action of that unit; an attack or any
            // other artefact does.
            final ArtefactType artefactType = storage.artefactType.get(useArtefactDto.getArtefactTypeId());
            if (useArtefactDto.getUnitId() == id) {
                if (artefactType.code.equals("heal"))
                    continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Инициализация игрового поля.
     *
     * @param avatar   основной аватар.
     * @param opponent оппонент.
     */
    public void init(final AvatarData avatar, final AvatarData opponent) {
        this.avatar = avatar;
        this.opponent = opponent;
        // Lines are added as children before units, so units are drawn over them. The queues added
        // in the constructor are drawn below both.
        createLineAttack();
        // The opponent always takes the top row and the player the bottom row. Fraction 1 picks
        // the oseon skeleton set.
        topUnits = createUnits(opponent.units, Unit.UnitState.TOP, topUnitPositions, opponent.fractionId == 1);
        bottomUnits = createUnits(avatar.units, Unit.UnitState.BOTTOM, bottomUnitPositions, avatar.fractionId == 1);
    }

    /**
     * @return Признак того, что анимация завершена.
     */
    public boolean isAnimationFinished() {
        if (unitAnimationQueue.hasAnimation()) {
            return false;
        }
        for (final Unit unit : bottomUnits) {
            // Finished only when the unit queue is empty and every unit is done with both its
            // current and its death animation.
            if (!unit.isAnimationFinished || !unit.isDieAnimationFinished) {
                return false;
            }
        }
        for (final Unit unit : topUnits) {
            if (!unit.isAnimationFinished || !unit.isDieAnimationFinished) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Обработка анимации юнитов.
     *
     * @param unitAttackList1  юниты.
     * @param unitAttackList2  тоже юниты.
     * @param artefactAction1  артефакты.
     * @param artefactAction2  тоже артефакты.
     */
    public void parseAttackUnit(final List<Battle.UnitAttackDto> unitAttackList1,
                                final List<Battle.UnitAttackDto> unitAttackList2,
                                final List<Battle.UseArtefactDto> artefactAction1,
                                final List<Battle.UseArtefactDto> artefactAction2) {
        // Юниты игрока 1.
        for (final Battle.UnitAttackDto unitAttackDto : unitAttackList1) {
            final Unit unit1 = getUnitById(bottomUnits, unitAttackDto.getUnitId());
            final Unit unit2 = getUnitById(topUnits, unitAttackDto.getUnitTargetId());
            // The third argument tells whether the target takes no action of its own this turn,
            // judged from the other side's attacks and artefacts.
            unitAnimationQueue.addUnitAnimation(unit1, unit2, !hasActionUnit(unitAttackList2, artefactAction2, unit2.unitData.id));
        }
        // Юниты игрока 2.
        for (final Battle.UnitAttackDto unitAttackDto : unitAttackList2) {
            final Unit unit1 = getUnitById(topUnits, unitAttackDto.getUnitId());
            final Unit unit2 = getUnitById(bottomUnits, unitAttackDto.getUnitTargetId());
            unitAnimationQueue.addUnitAnimation(unit1, unit2, !hasActionUnit(unitAttackList1, artefactAction1, unit2.unitData.id));
        }
        // Артефакты игрока.
        for (final Battle.UseArtefactDto useArtefactDto : artefactAction1) {
            // Artefacts may sit on either side's units, so the owner is searched among bottom
            // units first, then top units.
            Unit unit = getUnitById(bottomUnits, useArtefactDto.getUnitId());
            if (unit == null) {
                unit = getUnitById(topUnits, useArtefactDto.getUnitId());
            }
            final ArtefactType artefactType = storage.artefactType.get(useArtefactDto.getArtefactTypeId());
            final ArtefactAnimation artefactAnimation = ArtefactAnimation.getArtefactAnimation(artefactType.code);
            artefactAnimation.artefact = artefactType;
            artefactAnimation.unit = unit;
            // The animation keeps its own offset and is shifted by the unit's position.
            artefactAnimation.setX(artefactAnimation.getX() + unit.getX());
            artefactAnimation.setY(artefactAnimation.getY() + unit.getY());
            addActor(artefactAnimation);
            artefactsAnimationQueue.addArtefactAnimation(artefactAnimation);
        }
        // Артефакты оппонента.
        for (final Battle.UseArtefactDto useArtefactDto : artefactAction2) {
            Unit unit = getUnitById(bottomUnits, useArtefactDto.getUnitId());
            if (unit == null) {
                unit = getUnitById(topUnits, useArtefactDto.getUnitId());
            }
            final ArtefactType artefactType = storage.artefactType.get(useArtefactDto.getArtefactTypeId());
            final ArtefactAnimation artefactAnimation = ArtefactAnimation.getArtefactAnimation(artefactType.code);
            artefactAnimation.artefact = artefactType;
            artefactAnimation.unit = unit;
            artefactAnimation.setX(artefactAnimation.getX() + unit.getX());
            artefactAnimation.setY(artefactAnimation.getY() + unit.getY());
            addActor(artefactAnimation);
            artefactsAnimationQueue.addArtefactAnimation(artefactAnimation);
        }
        // Скрываем атаки.
        for (int i = 0; i < 2; i++) {
            final LineAttack lineAttack = lineAttackList.get(i);
            lineAttack.setVisible(false);
            lineAttack.clear();
        }
        // The lines were emptied above, so the count of complete lines starts again from zero.
        numSelected = 0;
        deactivateUnits();
        // Artefact animations play first and start the unit queue through
        // ARTEFACT_ANIMATION_FINISHED. With no artefacts the unit queue starts directly, and with
        // neither queue filled the damage step runs at once.
        if (artefactsAnimationQueue.hasAnumation()) {
            artefactsAnimationQueue.start();
        } else if (unitAnimationQueue.hasAnimation()) {
            unitAnimationQueue.start();
        } else {
            onEvent(GameEvents.UNITS_ANIMATION_FINISHED, true);
        }
    }

    /**
     * Установить артефакт на юнита в режиме артефакта, иначе снять его.
     *
     * @param unit юнит.
     */
    protected void removeArtefact(final Unit unit) {
        if (artefactMode) {
            // Remembered so that cancelling through setArtefact can take the artefact off this
            // unit again.
            unitArtefact = unit;
            // Устанавливаем артефакт на юнита.
            addUnitArtefact(unit, artefact);
            // Выключаем режим артефакта.
            artefactMode = false;
            // Сообщаем, что артефакт установлен.
            dispatcher.dispatch(GameEvents.LOCK_ARTEFACTS, true);
        } else {
            unit.removeArtefact();
            // Сообщаем, что артефакт снят.
            dispatcher.dispatch(GameEvents.LOCK_ARTEFACTS, false);
        }
    }

    /**
     * Не обрабатывается.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Отправить запрос на атаку.
     */
    public void sendAttackRequest() {
        // Guards against sending a second attack for the same turn. The lock stays on until the
        // damage step of the played turn completes in onEvent.
        if (lockInteractive) {
            return;
        }
        lockInteractive = true;
        // Дезактивируем юнитов, чтобы нельзя было двигать
        deactivateUnits();
        // Сообщение.
        final Battle.BattleActionAttack.Builder builder = Battle.BattleActionAttack.newBuilder();
        // Атакующие юниты
        for (int i = 0; i < 2; i++) {
            LineAttack lineAttack = lineAttackList.get(i);
            // Only lines with both an attacker and a target are sent; a line holding just an
            // attacker is left out.
            if (lineAttack.firstUnit != null && lineAttack.secondUnit != null) {
                Battle.UnitAttackDto.Builder attack = Battle.UnitAttackDto.newBuilder();
                attack.setUnitId(lineAttack.firstUnit.unitData.id);
                attack.setUnitTargetId(lineAttack.secondUnit.unitData.id);
                builder.addUnitsAttack(attack);
            }
        }
        // Применяемые артефакты
        if (artefact != null) {
            // At most one artefact is sent per request: the first unit found holding one, with top
            // units searched before bottom units. Clearing the field marks it as found, so the
            // bottom search is skipped.
            Battle.UseArtefactDto.Builder useArtefactBuilder = null;
            for (Unit unit : topUnits) {
                final ArtefactData currentArtefact = unit.getArtefact();
                if (currentArtefact == null) {
                    continue;
                }
                useArtefactBuilder = Battle.UseArtefactDto.newBuilder();
                useArtefactBuilder.setUnitId(unit.unitData.id);
                useArtefactBuilder.setArtefactTypeId(unit.getArtefact().artefactTypeId);
                artefact = null;
                unit.removeArtefact();
                break;
            }
            // Если среди верхних юнитов артефакт не найден, ищем среди нижних.
            if (artefact != null) {
                for (Unit unit : bottomUnits) {
                    final ArtefactData currentArtefact = unit.getArtefact();
                    if (currentArtefact == null) {
                        continue;
                    }
                    useArtefactBuilder = Battle.UseArtefactDto.newBuilder();
                    useArtefactBuilder.setUnitId(unit.unitData.id);
                    useArtefactBuilder.setArtefactTypeId(unit.getArtefact().artefactTypeId);
                    artefact = null;
                    unit.removeArtefact();
                    break;
                }
            }
            // Stays null when no unit holds an artefact even though one was picked; then nothing
            // is sent or counted.
            if (useArtefactBuilder != null) {
                builder.addUseArtefacts(useArtefactBuilder);
                // The avatar's stock of this artefact type is lowered locally when the request
                // goes out, and UPDATE_ARTEFACTS signals the use.
                model.player.selectedAvatar.decrementArtefacts(useArtefactBuilder.getArtefactTypeId());
                dispatcher.dispatch(GameEvents.UPDATE_ARTEFACTS, true);
            }
        }
        commander.BattleActionAttack(builder);
    }

    /**
     * Устанавливаем текущий артефакт и режим.
     *
     * @param artefact        артефакт который установили.
     * @param artefactRequest true - выбрать артефакт и показать слоты, false - отменить выбор и снять артефакт.
     */
    public void setArtefact(final ArtefactData artefact, final boolean artefactRequest) {
        if (!artefactRequest) {
            // Takes the artefact off the last unit it was placed on; the unit reference itself is
            // kept.
            if (unitArtefact != null) {
                unitArtefact.removeArtefact();
            }
            this.artefact = null;
            artefactMode = false;
            hideAllArtefactSlots(false);
            return;
        }
        final ArtefactType artefactType = storage.artefactType.get(artefact.artefactTypeId);
        // dead_ray opens slots on the opponent's units, and the other three codes open slots on
        // the player's units. For any other code no slots open, yet artefact mode is still
        // entered.
        switch (artefactType.code) {
            case "dead_ray":
                showArtefactSlots(topUnits);
                break;
            case "heal":
            case "dynamic_shield":
            case "double_power":
                showArtefactSlots(bottomUnits);
                break;
        }
        this.artefact = artefact;
        artefactMode = true;
    }

    /**
     * Не обрабатывается.
     */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Нажатие на экран.
     *
     * @param screenX  X - координата.
     * @param screenY  Y - координата.
     * @param pointer  указатель.
     * @param button   кнопка.
     * @return всегда false.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        final Vector2 coordinates = new Vector2(screenX, screenY);
        // Screen coordinates are turned into this group's local space, the same space used by unit
        // positions and the hit test.
        screenToLocalCoordinates(coordinates);
        point.set(coordinates.x, coordinates.y, 0);
        // Нажатие на нижнего юнита.
        final Unit bottomUnit = getUnitByPoint(bottomUnits, point);
        if (bottomUnit != null) {
            // Если не выбран
            if (bottomUnit.lineIndex == -1) {
                // Текущий индекс 0.
                int numLine = 0;
                // Если первый заполнен а второй нет, то текущий 1.
                if (lineAttackList.get(0).hasUnits() && lineAttackList.get(1).firstUnit == null) {
                    numLine = 1;
                }
                // Линия уже занята.
                if (lineAttackList.get(numLine).firstUnit != null) {
                    return false;
                }
                // Присваиваем текущую линию.
                currentLineAttackIndex = numLine;
                // Присваиваем линию юниту, если лимит выбора не исчерпан.
                if (numSelected < availableSelectNum()) {
                    lineAttackList.get(currentLineAttackIndex).firstUnit = bottomUnit;
                    bottomUnit.lineIndex = currentLineAttackIndex;
                    bottomUnit.select();
                }
            } else {
                final LineAttack lineAttack = lineAttackList.get(currentLineAttackIndex);
                final int numLine = currentLineAttackIndex;
                // The tapped attacker is already selected. If the current line is a different one
                // holding only an attacker, that unfinished line is dropped first.
                if (numLine != bottomUnit.lineIndex && lineAttack.firstUnit != null && lineAttack.secondUnit == null) {
                    clearLineAttack(lineAttackList.get(numLine));
                }
                currentLineAttackIndex = bottomUnit.lineIndex;
                if (numSelected < availableSelectNum() && lineAttackList.get(currentLineAttackIndex).firstUnit == null) {
                    return false;
                }
                // The tapped attacker's line is cleared, together with its target if it had one.
                clearLineAttack(lineAttackList.get(bottomUnit.lineIndex));
                if (numSelected == 0) {
                    // UNITS_SELECTED with false tells listeners that no complete attack is left.
                    dispatcher.dispatch(GameEvents.UNITS_SELECTED, false);
                }
            }
        } else {
            // Нажатие на верхнего юнита.
            final Unit topUnit = getUnitByPoint(topUnits, point);
            if (topUnit != null) {
                // Назначаем цель текущей линии, если у нее есть атакующий и еще нет цели.
                final LineAttack lineAttack = lineAttackList.get(currentLineAttackIndex);
                // A target is taken only for a line that has an attacker and no target yet, and
                // only while the limit of complete lines is not reached.
                if (numSelected < availableSelectNum() && lineAttack.firstUnit != null && lineAttack.secondUnit == null) {
                    topUnit.select();
                    lineAttack.secondUnit = topUnit;
                    lineAttack.setVisible(true);
                    // The line starts 130 above the attacker's position.
                    lineAttack.setPosition(lineAttack.firstUnit.getX(), lineAttack.firstUnit.getY() + 130);
                    // This is the column difference between attacker and target, from -2 to 2. An
                    // attacker in slot 1 aiming at slot 3 gives 0 - 2 = -2.
                    lineAttack.setDirect(lineAttack.firstUnit.index - topUnit.index);
                    ++numSelected;
                    dispatcher.dispatch(GameEvents.UNITS_SELECTED, true);
                }
            }
        }
        // Ищем актер в текущей позиции и если это нужный нам юнит со слотом артефактов то обрабатываем.
        final Actor actor = hit(coordinates.x, coordinates.y, true);
        if (actor instanceof UnitArtefactSlot) {
            final Unit unitSlot = (Unit) actor.getParent();
            if (unitSlot != null) {
                removeArtefact(unitSlot);
            }
        }
        // Returning false leaves the event unhandled, so other input processors still receive it.
        return false;
    }

    /**
     * Не обрабатывается.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Не обрабатывается.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }


}
