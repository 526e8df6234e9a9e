/*
 * Runs the game's server features against a Gateway started over a fresh temp folder, with the app
 * started at the main menu. Tests seed the gateway's files and hand it requests in advance, then
 * drive screens with Host and wait up to 15 s for screens and questions. The saved user ID
 * (TD.chg) and ranking file (TD.rnk0) are written straight through RMS to set up or check what the
 * game stored.
 */
package velnerel.game.td_r_google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.gateway.Gateway;
import velnerel.lib.GameView;
import velnerel.lib.Network;
import velnerel.lib.RMS;

/** The game-server jobs against the stand-in gateway, which each test starts over a fresh folder. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	Host h;
	Gateway gw;
	File root;

	@Before
	public void start() throws Exception {
		root = Files.createTempDirectory("gw").toFile();
		// Each gift line is a code and two numbers; the third field, 50 and 3, is the amount
		// giftCodeGives... later asserts.
		Files.write(new File(root, "gifts.txt").toPath(), "BLOCKS50 2 50\nCONT3 4 3\n".getBytes());
		// A notice in the TextFile format: scene 1 with the text line NOTICE, which
		// noticeAskedAtStartIsShownOnPlay looks for.
		Files.write(new File(root, "notice.txt").toPath(), "#1 -1\nNOTICE\n".getBytes());
		// Started before Host, so the game's requests at startup, such as the notice and the
		// banner, reach it.
		gw = Gateway.start(root);
		h = Host.start().toMainMenu();
	}

	@After
	public void end() throws Exception {
		h.stop();
		gw.close();
	}

	/** The stage screen's challenge entry (scene 400; by play it needs the area cleared, [stage]'s). */
	void challenge() {
		// Enters state 33 directly when the stage screen isn't already focused.
		if (!(Ctrl.theCommon.focusedCtrl instanceof CtrlSelectStage)) h.state(33);
		ready(CtrlSelectStage.class);
		h.scene(400);
	}

	void until(String what, Callable<Boolean> c) {
		assertTrue(what, h.waitFor(15000, c));
	}

	/** Waits until the screen of class c takes touches (Common passes them on one frame into scene 1). */
	void ready(Class<?> c) {
		until("screen " + c.getSimpleName(), () -> c.isInstance(Ctrl.theCommon.focusedCtrl) && Ctrl.theCommon.nScene == 1 && Ctrl.theCommon.nLastScene == 1 && Ctrl.theApp.nGameState == 0);
	}

	/** Waits for question q and taps its menu line n (a message: anywhere). */
	void ask(int q, int n) {
		until("question " + q, () -> StageTest.asking(q));
		CtrlRichTextBox b = (CtrlRichTextBox) Ctrl.theApp.focusedCtrl;
		int y = b.y;
		while (b.nMenu > 0 && b.menuAt(y) != n) y++;
		h.tap(450, y + 10);
		until("closed " + q, () -> Ctrl.theApp.focusedCtrl != b);
	}

	/** Types into the input box at y of the screen of class c (ID or gift entry) and taps OK at okY. */
	void enter(Class<?> c, String s, int y, int okY) {
		ready(c);
		h.tap(450, y);
		h.type(s);
		h.tap(560, okY);
	}

	void enter(String id) {
		enter(CtrlCreateUserID.class, id, 445, 505);
	}

	@Test
	public void userIdIsCheckedThenMadeAndSavedTakenIdsAndAbsentServerRefused() throws Exception {
		// Gives the gateway the create-ID request for tester in advance, so entering tester later
		// ends at question 103 while newbie reaches 104.
		gw.answer("http://x/TD_CreateID.asp?uid=" + def.HexEncode("tester"));
		challenge();
		ask(100, 0);
		enter("");
		ask(101, 0);
		enter("my id");
		ask(105, 0);
		enter("admin1");
		ask(102, 1);
		ask(106, 0);
		enter("tester");
		ask(102, 1);
		ask(103, 0);
		enter("newbie");
		ask(102, 1);
		ask(104, 0);
		RMS r = new RMS();
		r.open("TD.chg", false);
		// The new ID is saved in TD.chg as a 32-byte string.
		assertEquals("newbie", r.readString(32));
		ready(CtrlSelectStage.class);
		// With the gateway closed, the same ID check ends in question 999.
		gw.close();
		h.state(50);
		enter("other");
		ask(102, 1);
		ask(999, 0);
	}

	@Test
	public void rankingShowsOwnRowAndSendsBestScoreFriendsAreAddedAndRemovedAndDropsAnUnknownId() throws Exception {
		RMS r = new RMS();
		r.open("TD.rnk0", true);
		// Four ints for the saved best run; 1500 returns as row 2's maxScore.
		for (int v : new int[] { 1500, 10, 5, 300 }) r.writeInt(v);
		r.close();
		toRanking();
		ask(130, 0);
		// No gateway knows tester at this point, so after question 130 the saved ID is gone.
		assertFalse(RMS.isExit("TD.chg"));
		for (String id : new String[] { "tester", "rival", "pal" }) gw.answer("http://x/TD_CreateID.asp?uid=" + def.HexEncode(id));
		// rival submits a score of 2000, so the list holds tester, rival and the player's stored
		// 1500.
		gw.answer("http://x/TD_Ranking.asp?type=0&uid=" + def.HexEncode("rival") + "&area=0&score=2000&wave=12&life=9&time=200");
		toRanking();
		RANKDATA[] d = list(3);
		assertEquals("tester", d[0].id);
		assertEquals(1500, def.getProtectData(d[2].maxScore));

		h.tap(280, 50);
		list(2);
		// Adding pal gives question 112, the unknown nobody 113, and pal again 111; the list stays
		// at 3 rows each time.
		int[] q = { 112, 113, 111 };
		String[] f = { "pal", "nobody", "pal" };
		for (int i = 0; i < 3; i++) {
			h.tap(690, 50);
			enter(f[i]);
			ask(q[i], 0);
			list(3);
		}
		h.tap(450, 220);
		// Removing the friend tapped in the list goes through questions 131 and 132 and shrinks
		// the list to 2 rows.
		ask(131, 1);
		ask(132, 0);
		list(2);
	}

	@Test
	public void globalRankingOfElevenOthersOffersItsNextPage() throws Exception {
		gw.answer("http://x/TD_CreateID.asp?uid=" + def.HexEncode("tester"));
		for (int i = 0; i < 11; i++) {
			gw.answer("http://x/TD_CreateID.asp?uid=" + def.HexEncode("p" + i));
			// p0..p10 score 100..110; with tester that makes 12 rows, enough to show the next-page
			// button (child 1).
			gw.answer("http://x/TD_Ranking.asp?type=0&uid=" + def.HexEncode("p" + i) + "&area=0&score=" + (100 + i) + "&wave=1&life=1&time=1");
		}
		toRanking();
		list(12);
		until("next page", () -> ((CtrlRanking) Ctrl.theCommon.focusedCtrl).getChildAt(1).bVisible);
	}

	/** Saves the user ID tester and opens the ranking from the challenge panel. */
	void toRanking() {
		RMS r = new RMS();
		r.open("TD.chg", true);
		r.writeString("tester", 32);
		r.close();
		challenge();
		ready(CtrlChallengeMode.class);
		h.tap(320, 505);
	}

	/** Waits for the ranking screen to show a list of n rows (the player's own row first). */
	RANKDATA[] list(int n) {
		ready(CtrlRanking.class);
		until("rows " + n, () -> ((CtrlRanking) Ctrl.theCommon.focusedCtrl).nRankScene == 100 && ((CtrlRanking) Ctrl.theCommon.focusedCtrl).rankData.length == n);
		return ((CtrlRanking) Ctrl.theCommon.focusedCtrl).rankData;
	}

	@Test
	public void giftCodeGivesItsRewardOnceAndUnknownCodesNothing() throws Exception {
		String[] code = { "BLOCKS50", "BLOCKS50", "NOPE", "CONT3" };
		// q[i] is the answer to code[i]: the first BLOCKS50 gives 900, repeating it 911, NOPE 910,
		// and CONT3 902.
		int[] q = { 900, 911, 910, 902 };
		int blocks = def.getProtectData(Ctrl.theCommon.nBlockPoint), cont = def.getProtectData(Ctrl.theCommon.nItemContinue);
		for (int i = 0; i < 4; i++) {
			ready(CtrlMainMenu.class);
			h.tap(860, 42);
			enter(CtrlGift.class, code[i], 385, 490);
			ask(q[i], 0);
		}
		// Blocks rise by 50 only once, although BLOCKS50 was entered twice.
		assertEquals(blocks + 50, def.getProtectData(Ctrl.theCommon.nBlockPoint));
		assertEquals(cont + 3, def.getProtectData(Ctrl.theCommon.nItemContinue));
	}

	@Test
	public void updateDownloadsNewFilesWhichAreReadThenSaysNothingNew() throws Exception {
		new File(root, "TD_R").mkdir();
		// The second line starts "# x", which the TextFile format skips as a comment, so it only
		// makes the file long; scene 1010's second argument, 7, is the max level asserted below.
		byte[] mtx = ("#1010 10 7 55\n# " + new String(new char[40000]).replace('\0', 'x') + "\n").getBytes();
		// Encrypts in place, so the bytes written to the server folder and compared after the
		// download are the encrypted ones.
		def.EncryptBuffer(mtx, 0, mtx.length);
		Files.write(new File(root, "TD_R/1001.mtx").toPath(), mtx);
		Files.write(new File(root, "TD_R/enableDownload.txt").toPath(), "6".getBytes());
		h.state(80);
		ask(1, 1);
		ask(2, 0);
		assertArrayEquals(mtx, Files.readAllBytes(h.act.getFileStreamPath("1001.mtx").toPath()));
		assertEquals(7, Ctrl.theCommon.findMasteryID(1010).getMaxLevel());
		ready(CtrlMainMenu.class);
		h.state(80);
		ask(1, 1);
		// Running the update again, with nothing new, ends at question 3 instead of 2.
		ask(3, 0);
	}

	@Test
	public void aKoreanFieldIsWrittenAsItsReadersDecodeIt() {
		Network n = new Network();
		byte[] b = new byte[12];
		// A 12-byte field holds the Korean text, which takes more bytes than characters; both
		// readers must return it whole.
		n.makeString(b, 0, 12, "\ud55c\uae00 ID");
		assertEquals("\ud55c\uae00 ID", n.getString(b, 0, 12));
		assertEquals("\ud55c\uae00 ID", n.getSafeString(b, 0, 12));
	}

	@Test
	public void noticeAskedAtStartIsShownOnPlay() {
		h.tap(450, 105);
		until("notice", () -> StageTest.asking(1) && ((CtrlRichTextBox) Ctrl.theApp.focusedCtrl).lines.contains("NOTICE"));
	}

	@Test
	public void bannerDownloadAtStartEndsWellAndTheCrackLogIsSent() throws Exception {
		until("banner", () -> Ctrl.theApp.nBannerState == 2);
		assertTrue(gw.urls.toString().contains("TD_Update.asp?path=TD_R\\Banner\\1\\&pNum="));
		synchronized (GameView.mSurfaceHolder) {
			// nHacking is written under the holder lock so the game thread sees it between frames;
			// a value above 1 means the game has taken it up, and it is reset to 0 before the log
			// request is checked.
			def.nHacking = 1;
		}
		until("log sending", () -> def.nHacking > 1);
		synchronized (GameView.mSurfaceHolder) {
			def.nHacking = 0;
		}
		until("log", () -> gw.urls.toString().contains("PurchaseLog.asp?game=Illegal_ToyDefenderR&pid=-1"));
		// Sending the log leaves the activity running.
		assertFalse(h.act.isFinishing());
	}
}
