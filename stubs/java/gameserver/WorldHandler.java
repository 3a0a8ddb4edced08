// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;

import packet.Fraction;
import packet.Static;

/** World and home-planet status, pushed when an avatar enters the game (the map reads both). */
public class WorldHandler implements GameServer.Area {
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.onAvatarEnter(this::sendStatus);
    }

    private void sendStatus(Session session) {
        session.send(Cmd.WorldStatus, worldStatus());
        session.send(Cmd.PlanetStatus, planetStatus());
    }

    /** Which factions are occupied. */
    public Fraction.WorldStatus worldStatus() {
        Fraction.WorldStatus.Builder status = Fraction.WorldStatus.newBuilder();
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            status.addFractions(Fraction.FractionStatusDto.newBuilder()
                    .setFractionId(faction.getId())
                    .setIsOccupied(server.state.occupiedFactions.contains(faction.getId())));
        }
        return status.build();
    }

    /** Whether the gates of each home planet are open. */
    public Fraction.PlanetStatus planetStatus() {
        Fraction.PlanetStatus.Builder status = Fraction.PlanetStatus.newBuilder();
        for (Static.StaticPlanet planet : server.data.homePlanets()) {
            status.addPlanets(Fraction.HomePlanetStatusDto.newBuilder()
                    .setPlanetId(planet.getId())
                    .setGatesOpen(server.state.openGatePlanets.contains(planet.getId())));
        }
        return status.build();
    }
}
