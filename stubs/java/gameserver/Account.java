// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.List;

import packet.Gifts;
import packet.Player;

/** A player account (one per sign-in provider and user id) with its avatars. */
public class Account {
    public final long id;
    /** provider + ":" + user id, e.g. "google:123". */
    public final String key;
    public int crystals;
    public int availNumAvatars;
    public String email = "";
    public String pushToken = "";
    public final List<Avatar> avatars = new ArrayList<>();
    /** Gifts of the account, taken on any of its avatars (see GiftHandler). */
    public final List<Gifts.PlayerGiftDto> gifts = new ArrayList<>();
    /** Gifts granted but not yet announced in the main menu (ListActivatedGifts). */
    public final List<Gifts.PlayerGiftDto> unannouncedGifts = new ArrayList<>();

    Account(long id, String key) {
        this.id = id;
        this.key = key;
    }

    public Player.PlayerDto toDto() {
        Player.PlayerDto.Builder dto = Player.PlayerDto.newBuilder()
                .setId(id)
                .setCrystals(crystals)
                .setAvailNumAvatars(availNumAvatars);
        if (!email.isEmpty()) {
            dto.setEmail(email);
        }
        return dto.build();
    }
}
