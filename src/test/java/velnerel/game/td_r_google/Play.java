package velnerel.game.td_r_google;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn -q test -Dtest=Play -Dplay=FILE. Starts the game and plays the script FILE,
 * one command a line: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS | answer yes|no|ok|item N | shot NAME | type TEXT
 * | save NAME N... (puts an app-private file of big-endian ints on the device, as a saved game would be).
 * Coordinates are the game's (900x600); shots go to target/screens/NAME.png. The game server is the
 * stand-in velnerel.gateway.Gateway over the folder scripts/gateway (-Dgateway.root=DIR for another).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		velnerel.gateway.Gateway.start(new java.io.File(System.getProperty("gateway.root", "scripts/gateway")));
		Host h = Host.start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] a = line.trim().split("\\s+");
			if (a[0].isEmpty() || a[0].startsWith("#")) continue;
			System.out.println("> " + line.trim());
			switch (a[0]) {
			case "tap": h.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
			case "drag": h.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])); break;
			case "back": h.back(); break;
			case "wait": h.waitMs(Long.parseLong(a[1])); break;
			case "answer": h.answer(line.trim().substring(7).trim()); break;
			case "shot": h.shot(a[1]); break;
			case "type": h.type(line.trim().substring(4).trim()); break;
			case "save": h.save(a[1], java.util.Arrays.copyOfRange(a, 2, a.length)); break;
			default: throw new IllegalArgumentException("unknown command: " + line);
			}
		}
		h.stop();
	}
}
