/*
 * Shows one quest: a row per goal with progress and description, a status banner, the experience
 * and energy reward, and a countdown. openHandler builds the layout and creates the status and
 * timer labels that setStatus and updateTimer later change. act() then ticks the timer once per
 * second until the time left reaches zero, and the status banner then switches to failed. The
 * single action button either takes the reward, takes the next quest, or is replaced by a skip
 * button that spends crystals. Any incoming message or button action closes the window and
 * detaches it from the model's listeners.
 */
package com.garririx.game.windows.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garririx.domain.avatar.AvatarQuest;
import com.garririx.domain.avatar.AvatarQuestGoal;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.messages.MessageListener;
import com.garririx.net.Commander;

import io.netty.util.internal.StringUtil;

import packet.Transport;

public class QuestWindow extends DefaultWindow implements MessageListener {
    private final AvatarQuest avatarQuest;

    /**
     * Accumulates frame time so the timer label is refreshed about once per second instead of
     * every frame.
     */
    private float timerDelta;
    private Label status;
    private Cell statusCell;
    private Table statusTable;
    private Label timer;
    /**
     * True only while time remained at open; cleared once the countdown reaches zero so act()
     * stops ticking.
     */
    private boolean needUpdateTimer;

    public QuestWindow(AvatarQuest avatarQuest) {
        super();
        this.avatarQuest = avatarQuest;
    }

    /**
     * Fills the empty status cell only for a completed quest, shown in green, or an inactive one,
     * shown as failed in the label's initial red; otherwise the cell stays empty. It needs status,
     * statusTable and statusCell, so it must run after openHandler creates them.
     */
    private void setStatus() {
        if (avatarQuest.completed) {
            status.getStyle().fontColor = Color.valueOf("#84BD55");
            status.setText(model.lang.get("window.quest.completed"));

            statusCell.setActor(statusTable);
        } else if (!avatarQuest.isActive()) {
            status.setText(model.lang.get("window.quest.failed"));

            statusCell.setActor(statusTable);
        }
    }

    private void updateTimer() {
        long leftTime = avatarQuest.getLeftTime(model.getServerTime());

        // The left time is cast to int and then divided by 1000 before formatting as hours.
        timer.setText(TimeUtils.convertTimeHours((int) leftTime / 1000));

        // At zero the timer turns red and setStatus runs, so an active quest that just expired
        // shows its status banner without reopening the window.
        if (leftTime == 0) {
            needUpdateTimer = false;

            timer.getStyle().fontColor = Color.valueOf("#D92121");

            setStatus();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (needUpdateTimer) {
            timerDelta += delta;

            // Subtracting 1 instead of resetting keeps the leftover fraction, so a frame that
            // brings the total to 1.3 leaves 0.3 toward the next tick.
            if (timerDelta > 1) {
                timerDelta -= 1;

                updateTimer();
            }
        }
    }

    @Override
    public void closeHandler() {
        super.closeHandler();

        // Detaches this window from the model so handleMessage is no longer called after closing.
        model.removeListeners(this);
    }

    @Override
    public void handleMessage(int id, Object object, Transport.Packet p) {
        // Any message delivered to this window closes it, whatever its id or payload.
        closeHandler();
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.quest"));

        Table contentTable = new Table();
        contentTable.defaults().space(6f);

        getContentTable().add(contentTable).growX().pad(20f, 20f, 10f, 20f);

        // Read once here and used for the timer color, needUpdateTimer and the choice of buttons;
        // the button handler reads it again at click time.
        long leftTime = avatarQuest.getLeftTime(model.getServerTime());

        //Goals
        Table table = new Table();
        for (AvatarQuestGoal goal : avatarQuest.goals) {
            table.add(new GoalWidget(avatarQuest, goal)).row();
        }
        // Cleared only after every GoalWidget has read it, so the pulse animation plays on this
        // opening and not again on the next.
        avatarQuest.goalUpdated = false;

        //Status
        status = new Label("", new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#D92121")));
        NinePatchDrawable bg = assets.getNinePatchDrawable(assets.getCommonAtlas(), "blurred_background", 50, 50, 6, 6);
        statusTable = new Table();
        statusTable.setBackground(bg);
        statusTable.add(status);

        contentTable.add(table).left().row();
        // An empty cell reserved between goals and footer; setStatus later places statusTable into
        // it.
        statusCell = contentTable.add();
        contentTable.row();

        Table leftTable = new Table();
        leftTable.defaults().expand().pad(4f);

        leftTable.add(new Label(model.lang.get("window.quest.exp"), new Label.LabelStyle(assets.getFont().arial14, Color.WHITE))).left();
        TextureAtlas common = assets.getCommonAtlas();
        leftTable.add(new Image(common.findRegion("xp"))).right().padRight(4f);
        leftTable.add(new Label("+" + avatarQuest.getQuestType().getRewardExp(),
                new Label.LabelStyle(assets.getFont().arialBold14, Color.CYAN))).left().row();

        leftTable.add(new Label(model.lang.get("window.quest.energy"), new Label.LabelStyle(assets.getFont().arial14, Color.WHITE))).left();
        leftTable.add(new Image(common.findRegion("energy_icon_small"))).right().padRight(4f);
        leftTable.add(new Label("+" + avatarQuest.getQuestType().getRewardEnergy(),
                new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774")))).left().row();

        Label text = new Label(model.lang.get("window.quest.time_left"), new Label.LabelStyle(assets.getFont().arial14, Color.WHITE));
        timer = new Label("00:00", new Label.LabelStyle(assets.getFont().centryGothicBold25,
                leftTime > 0 ? Color.valueOf("#84BD55") : Color.valueOf("#D92121")));

        Table leftWrapper = new Table();
        leftWrapper.defaults().pad(3f);
        leftWrapper.add(leftTable);

        Table rightWrapper = new Table();
        rightWrapper.defaults().pad(4f);
        rightWrapper.add(text).row();
        rightWrapper.add(timer).expand();

        Table footer = new Table();

        footer.add(leftWrapper).expandX().left().top().padLeft(20f);
        footer.add(rightWrapper).expandX().right().padRight(20f);

        contentTable.add(footer).growX();

        // Set before updateTimer so an already expired quest never starts ticking.
        needUpdateTimer = leftTime > 0;
        updateTimer();
        setStatus();

        getButtonTable().padBottom(6f);

        final TextButton button = new TextButton(model.lang.get("window.quest.get_started"), getSkin(), "yellow-btn");
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Recomputed at click time, so the choice reflects the server time when the button
                // is pressed.
                long leftTime = avatarQuest.getLeftTime(model.getServerTime());
                // A pending reward takes priority; with no reward and no time left the next quest
                // is requested, and otherwise the click only closes the window.
                if (avatarQuest.reward) {
                    soundSystem.fx.play("sound/fx/23. Successfull_mine, dig, pryanik.mp3");
                    Commander.getInstance().QuestTakeReward(avatarQuest.id);
                } else if (leftTime == 0) {
                    Commander.getInstance().QuestTake(avatarQuest.id);
                }

                closeHandler();
            }
        });

        // The main button is shown only when there is a reward to take or no time is left; while
        // time remains, only the skip button appears.
        if (avatarQuest.completed && avatarQuest.reward) {
            button.setText(model.lang.get("window.quest.take_reward"));
            getButtonTable().add(button);
        } else {
            if (leftTime == 0) {
                button.setText(model.lang.get("window.quest.next"));
                getButtonTable().add(button);
            } else {
                TextButton button2 = new TextButton(model.lang.get("window.quest.skip"), assets.getUi().buyButtonStyle);
                getButtonTable().add(button2);

                button2.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // The confirmation appears only if the player has enough crystals for the
                        // skip price.
                        if (FinanceManager.checkCrystals(model.player, FinanceManager.PRICE_SKIP_QUEST)) {
                            FinanceManager.showConfirmWindow(FinanceManager.PRICE_SKIP_QUEST.intValue(), new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    // Closes the confirmation window first, then sends the skip
                                    // and closes this quest window.
                                    WindowManager.getInstance().closeCurrentWindow();
                                    Commander.getInstance().SkipQuest(avatarQuest.id);
                                    soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");

                                    closeHandler();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * One goal row: a completion mark with a "count/need" label on the left, the wrapped
     * description on the right, and an optional world hint row beneath it.
     */
    class GoalWidget extends Table {
        public GoalWidget(AvatarQuest avatarQuest, AvatarQuestGoal goal) {
            TextureAtlas atlas = assets.getWindowAtlas();
            setBackground(assets.getNinePatchDrawable(atlas, "content_background", 6, 6, 10, 10));

            final TextureAtlas common = (TextureAtlas) assets.get("ui/common.atlas");
            int need = goal.getQuestGoalType().getAmount();

            // A count above the target still counts as complete and is clamped for display, so
            // count 7 with need 5 shows "5/5" with the complete mark.
            boolean gotcha = goal.count >= need;

            Image image = new Image(common.findRegion(gotcha ? "missions_mark_complete" : "missions_mark"));

            Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arialBold14,
                    gotcha ? Color.WHITE : Color.valueOf("#606466"));

            Label left = new Label(Math.min(goal.count, need) + "/" + need, style);

            VerticalGroup vg = new VerticalGroup();
            vg.addActor(image);
            vg.addActor(left);

            add(vg).expand().top().pad(10, 10, 0, 20);

            // Pulses the mark after 0.4 s, scaling to 1.2 over 0.2 s and back to 1 over 0.2 s,
            // when the quest reports a goal change.
            if (avatarQuest.goalUpdated) {
                vg.addAction(Actions.sequence(Actions.delay(0.4f),
                        Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
            }

            Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14,
                    Color.valueOf("#F0E9CF"));
            // Markup is enabled on the font's data, not on the style, so color tags in goal
            // descriptions are parsed for every label using that font.
            labelStyle.font.getData().markupEnabled = true;
            Label label = new Label(goal.description(model.lang), labelStyle);
            label.setWrap(true);
            add(label).width(320f).row();

            // The world hint is added only for an unfinished goal of a still active quest, and
            // only when pveInfo returns non-empty text.
            if (goal.notCompleted()) {
                if (avatarQuest.isActive()) {
                    String worldDescription = goal.pveInfo(model.lang);
                    if (!StringUtil.isNullOrEmpty(worldDescription)) {
                        // The empty first cell pushes the hint into the second column, under the
                        // description.
                        add();
                        Label.LabelStyle worldLabelStyle = new Label.LabelStyle(assets.getFont().arial12,
                                Color.valueOf("#F0E9CF"));
                        worldLabelStyle.font.getData().markupEnabled = true;
                        Label worldLabel = new Label(worldDescription, worldLabelStyle);
                        worldLabel.setWrap(true);
                        add(worldLabel).padTop(10).padBottom(5).width(320f);
                    }
                }
            }
        }
    }
}
