/*
 * Lists every bank position as a purchase card, cheapest first. The first three cards go on one
 * row and the rest on a second row. Each card gets store pricing from the billing manager. A click
 * either opens the bank web page on desktop or starts an in-app purchase of that card's item.
 */
package com.garririx.game.windows.bank;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.payment.Billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.badlogic.gdx.pay.Information;

import packet.Static;

public class BankWindow extends DefaultWindow {

    private Billing billing = Billing.getInstance();

    public BankWindow() {
        super("");
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.bank"));

        Table table = new Table();
        table.defaults().space(20f);
        getContentTable().add(table).expand().padLeft(20f).padRight(20f).padTop(10f).padBottom(10f);

        List<Static.StaticBankPosition> all = storage.bank.getAll();

        // Sorting a copy leaves the order of the storage list untouched.
        List<Static.StaticBankPosition> clone = new ArrayList<>(all);

        // Collections.sort is stable, so positions with equal prices keep their storage order.
        Collections.sort(clone, new Comparator<Static.StaticBankPosition>() {
            @Override
            public int compare(Static.StaticBankPosition o1, Static.StaticBankPosition o2) {

                if(o1.getPrice() < o2.getPrice()){
                    return -1;
                }

                if(o1.getPrice() > o2.getPrice()){
                    return 1;
                }

                return 0;
            }
        });

        for(int i = 0; i < clone.size(); i++) {

            Static.StaticBankPosition sbp = clone.get(i);

            // When this is null, the card shows the buy word without a price.
            Information information = billing.getManager().getInformation(sbp.getItemId());

            BankPositionWidget positionWidget = new BankPositionWidget(sbp, information);
            positionWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (ScaleScreen.isDesktop()) {
                        Model model = Model.getInstance();
                        // The player's first avatar name is passed as a query parameter when one
                        // exists; with no avatars the page opens without it.
                        String url = model.player.avatars.isEmpty() ? "https://game.example/bank.html" : "https://game.example/bank.html?name=" + model.player.avatars.get(0).name;
                        Gdx.net.openURI(url);
                    } else {
                        getBilling(BankWindow.this).getManager().purchase(sbp.getItemId());
                    }
                }
            });

            table.add(positionWidget);

            // The only row break comes after index 2, so the three cheapest cards sit on the first
            // row and every later card on the second.
            if(i == 2) {
                table.row();
            }

            // The fourth-cheapest card, first on the second row, gets the highlight overlay; with
            // fewer than four positions no card does.
            if(i == 3) {
                positionWidget.best();
            }
        }
    }

    /**
     * Static accessor the click listener uses to reach this window's billing field.
     */
    static Billing getBilling(BankWindow window) {
        return window.billing;
    }
}
