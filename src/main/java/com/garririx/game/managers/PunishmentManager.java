/*
 * Builds an error-type WarningWindow describing a punishment from its DTO, with a fixed title and
 * close button.
 */
package com.garririx.game.managers;

import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.warning.WarningWindow;

import packet.Punishment;

public class PunishmentManager {
    public static WarningWindow createWindow(Punishment.PunishmentDto punDto) {
        String title = "Наказание";
        String message;
        String button = "Закрыть";
        // Both texts are assembled up front from the same formatted end time and description; the
        // switch below only picks one.
        String textTime = TimeUtils.convertTime(punDto.getEndTime());
        String textSpeak = "Вы получили кляп до " + textTime + " и не можете писать в чат.\n" +
                "Причина: " + punDto.getDescription();

        String textBan = "Персонаж забанен до " + textTime + ".\n Причина: " + punDto.getDescription();
        WarningWindow.Type windowType;
        // Code 1 selects the ban text; every other code, including unknown ones, falls to the
        // chat-gag text.
        int choice = punDto.getCode() == 1 ? 1 : 0;
        switch (choice) {
            case 1:
                windowType = WarningWindow.Type.ERROR;
                message = textBan;
                break;
            default:
                windowType = WarningWindow.Type.ERROR;
                message = textSpeak;
                break;
        }
        return new WarningWindow(
                windowType,
                title,
                message,
                button
        );
    }
}
