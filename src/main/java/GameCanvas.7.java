/*
 * Acts as the game's central controller on a MIDP Canvas. It reacts to lifecycle phases in
 * onPhase, runs numbered screen states step by step in dispatchStep, and turns menu messages from
 * onMessage into state changes, menu rebuilds or a new game mode. Nearly all game and progress
 * state lives in static fields, so every path reads and writes the same values. Two record stores
 * are used: "pplang" holds one language byte, and "ppgame" is read in dispatchStep state 1 and
 * written by saveGame, which must keep the same field order. The loader draws a bouncing progress
 * bar while stepScript advances through levelIds.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Most fields are static and shared by all code paths. Only the menu references, screenState, the
 * loader animation, counter, startTime and paused2 belong to the instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private static final boolean soundEnabled;

	private static int[] commandIds;

	private Level activeMenu;

	private Level display;

	/**
	 * The shown code uses 2 while the levelIds script loads, 3 once a menu page is open, and 4
	 * during play.
	 */
	private int screenState;

	/**
	 * Holds -1 while no difficulty choice is waiting. Otherwise it holds 0 to 2, the option picked
	 * before menu 20 asked for confirmation.
	 */
	private static int lastKeyCode;

	/**
	 * Serves as the index into adLinks when case 40 opens a link. Case 39 resets it to 0.
	 */
	private static byte phase;

	private static int score;

	private static int lives;

	private static boolean paused;

	/**
	 * Counts from 0 to 10 and then wraps. Each wrap flips animDirection, so the loader block
	 * sweeps one way and then back.
	 */
	private int animFrame;

	private byte animDirection;

	private static final int BAR_WIDTH;

	private static final int BAR_HEIGHT;

	/**
	 * Holds the index of the last levelIds entry reached by stepScript. It is -1 before the first
	 * advance.
	 */
	private int counter;

	private long startTime;

	/**
	 * Screen ids shown one per call by dispatchStep state 1, and later pushed one by one by
	 * stepScript.
	 */
	private static int[] levelIds;

	private static int[] itemIds;

	private static final int[] cmdTable;

	private static final int[] colorTable;

	private static int[] speeds;

	private static boolean loaded;

	private boolean paused2;

	private static int frameIndex;

	private static boolean hasSave;

	private static Image[] images;

	/**
	 * Ad image resource names, compacted together with adDescriptions and adLinks so that the same
	 * index refers to the same ad.
	 */
	private static String[] labels;

	private static String[] adDescriptions;

	private static String[] adLinks;

	private static boolean adLoaded;

	private static short[] sinTable;

	private static int accelFactor;

	private static int cellHeight2;

	private static int[][] bodyXs;

	private static int[][] bodyYs;

	private static int[][] backgroundMap;

	private static int[][] bodyVys;

	private static int[][] bodyAngles;

	private static int[] armorValues;

	private static int[] ammo;

	private static int[] animTable;

	private static int[] animDelays;

	private static int[] animFrames;

	private static int[] carSlideFactor;

	private static int[] cameraOffset;

	private static int[] carBoostLevel;

	private static int bestScore;

	private static int bulletCount;

	private static int[] bonusTimer2;

	private static int bulletY2;

	private static int[] bonuses;

	private static int comboB;

	private static int[] aimX2;

	private static int[] aimY2;

	private static int[] angle;

	private static int[] carColor;

	private static int[] baseX;

	private static int[] baseY;

	private static int[] aimX;

	private static int[] bulletX;

	private static int[] bulletY;

	private static int[] bulletSpeed;

	private static int curY;

	private static int cursorIndex;

	private static int fallSpeed;

	private static int maxLevel;

	private static int cursorCount;

	private static int accelRate;

	private static int boardH;

	private static int bounceFactor;

	private static int cellHeight;

	private static boolean fastForward;

	private static int combo;

	private static int countdown;

	private static int comboBest;

	private static boolean gameOver;

	private static int comboTimer;

	private static int idleTime;

	private static int labelB;

	private static int combo2;

	private static int highScore;

	private static boolean dirty;

	/**
	 * Nine persisted bytes. A value of Byte.MAX_VALUE is kept when a new game or mode starts, and
	 * any other value is reset to 0.
	 */
	private static byte[] achievementFlags;

	private static int[] bonusA;

	private static int[] accelOffsets;

	private static int[] bonusC;

	private static boolean boosting;

	private static int cameraX;

	private static int gameMode;

	private static int cameraZoom;

	private static int boostTimer;

	private static byte difficulty2;

	/**
	 * Holds -1 when no saved difficulty exists. Otherwise it holds 0, 25 or 50, derived in
	 * onMessage cases 31 to 33.
	 */
	private static byte difficulty3;

	private static byte colorIndex;

	private static byte alphaIndex;

	private static byte fireKey;

	private static int fadeTarget;

	private static boolean autoPilot;

	private static int maxStatA;

	private static int blueKeys;

	private static int greenKeys;

	private static int boostTimer2;

	private static int bonusTimer;

	private static int nextRed;

	private static int lastSpawnDistance;

	private static int bonus;

	private static boolean actionDone;

	private static int nextPageId;

	private static int cursorX;

	private static int cursorY;

	private static String[] labels2;

	private static long keyOffset;

	private static MIDlet midlet;

	private static int hashSeed = -1867857405;

	private static long hashSeedN = 162494330;

	public static void drawText(String string, int style, int x, int y, int anchor) {
		if (style == 1) {
			// (anchor | 16) equals 16 only when anchor is 0 or exactly Graphics.TOP, which selects
			// glyph 0xaa. Any other anchor bit selects 0xa7.
			int c = (anchor|16) == 16 ? 0xaa : 0xa7;
			Display2.drawChar(x, y, anchor, c);
		}
		else if (style == 2) {
			Display2.drawChar(x, y, anchor, 0x9a);
		}
		else if (style == 3) {
			Display2.drawChar(x, y, anchor, 0x9b);
		}
		else {
			// Plain text is drawn in font 47, with slot 0 set to white and slot 1 set to black
			// before the whole string is drawn.
			Display2.setFont(47, 3);
			Display2.setColorSlot(0, 0xffffff);
			Display2.setColorSlot(1, 0);
			Display2.drawString(string, 0, string.length(), x, y, anchor);
		}
	}

	public static int textHeight() {
		// Adds 4 pixels of padding to the height of font 47, matching the padding in measureText.
		return Display2.fontHeight(47) + 4;
	}

	/**
	 * Measures command slots 0 and 1 and returns the wider one plus 4. For example, slot 0 with
	 * style 2 gives 11 and a slot 1 label 20 pixels wide gives 20, so the result is 24. With
	 * neither slot set, the result is 4.
	 */
	public static int measureText() {
		int width = 0;
		int otherWidth = 0;
		if (Display2.styleOf(0) > 0 || Display2.labelOf(0) != null) {
			if (Display2.styleOf(0) > 0) {
				// Styles 1 to 3 have fixed widths. A positive style outside that range leaves the
				// width at 0.
				switch (Display2.styleOf(0)) {
				case 1 : {
					width = 7;
					break;
				}
				case 2 : {
					width = 11;
					break;
				}
				case 3 : {
					width = 14;
					break;
				}
				}
			}
			else {
				String label = Display2.labelOf(0);
				width = Display2.stringWidth(47, label, 0, label.length());
			}
		}
		if (Display2.styleOf(1) > 0 || Display2.labelOf(1) != null) {
			if (Display2.styleOf(1) > 0) {
				switch (Display2.styleOf(1)) {
				case 1 : {
					otherWidth = 7;
					break;
				}
				case 2 : {
					otherWidth = 11;
					break;
				}
				case 3 : {
					otherWidth = 14;
					break;
				}
				}
			}
			else {
				String label = Display2.labelOf(1);
				otherWidth = Display2.stringWidth(47, label, 0, label.length());
			}
		}
		return (width > otherWidth ? width : otherWidth) + 4;
	}

	public final void onPhase(int phase) {
		if (phase == 1) {
			Display2.showScreen(17);
			Display2.showScreen(18);
			Display2.showScreen(24);
			Display2.showScreen(46);
			Display2.showScreen(48);
			Display2.showScreen(47);
			final String[] imageNames = new String[4];
			final String[] descNames = new String[4];
			final String[] urlNames = new String[4];
			byte count = 0;
			for (int i = 0; i < 4; i++) {
				try {
					// getAppProperty reads descriptor attributes. Any exception is turned into
					// null so that one missing entry does not stop the other slots.
					imageNames[i] = Display2.midlet.getAppProperty("NAMCO-AD-Img" + i);
				}
				catch (Exception e0) {
					imageNames[i] = null;
				}
				try {
					descNames[i] = Display2.midlet.getAppProperty("NAMCO-AD-Desc" + i);
				}
				catch (Exception e1) {
					descNames[i] = null;
				}
				try {
					urlNames[i] = Display2.midlet.getAppProperty("NAMCO-AD-URL" + i);
				}
				catch (Exception e2) {
					urlNames[i] = null;
				}
				// An entry counts only if it has an image or a description. An entry that has only
				// a URL is dropped.
				if (imageNames[i] != null || descNames[i] != null) {
					++count;
				}
			}
			if (count > 0) {
				labels = new String[count];
				adDescriptions = new String[count];
				adLinks = new String[count];
				byte adIndex = 0;
				// Copies the present entries in order into dense arrays. For example, if only
				// slots 0 and 2 exist, index 0 takes slot 0 and index 1 takes slot 2.
				for (int j = 0; j < 4; j++) {
					if (imageNames[j] != null || descNames[j] != null) {
						if (imageNames[j] != null) {
							labels[adIndex] = imageNames[j];
						}
						else {
							labels[adIndex] = null;
						}
						if (descNames[j] != null) {
							adDescriptions[adIndex] = descNames[j];
						}
						else {
							adDescriptions[adIndex] = null;
						}
						if (urlNames[j] != null) {
							adLinks[adIndex] = urlNames[j];
						}
						else {
							adLinks[adIndex] = null;
						}
						adIndex++;
					}
				}
			}
			// Allocates the images array with the same length as the ad arrays; case 39 fills it
			// later.
			if (labels != null || adDescriptions != null) {
				images = new Image[count];
				adLoaded = true;
			}
			Display2.setState(0);
		}
		if (phase == 3 && screenState == 4) {
			paused2 = true;
		}
		if (phase == 2) {
			// Rebuilds the active menu with its own type. It then restores the selected id so the
			// rebuild does not move the highlight.
			if (screenState == 3 || activeMenu != null) {
				final int menuType = activeMenu.getId();
				buildMenu(activeMenu.type);
				activeMenu.setId(menuType);
			}
			// Recomputes these ratios from the current screen size.
			bounceFactor = accelRate / Display2.width;
			cellHeight = boardH / (Display2.height + 1);
			verifyKey();
		}
	}

	// integrity check: does nothing unless the stored hash matches
	private static void verifyKey() {
		if (hashSeed != hashString(labels2[4]) - keyOffset) {
			return;
		}
		lives = 0;
		if (Display2.width > Display2.height) {
			lives = 0;
		}
	}

	/**
	 * The step argument names a state and index is its sub-step. Each case returns the index for
	 * the next call: index+1 while loading, 1 or 2 in multi-part cases, and 0 when nothing
	 * follows.
	 */
	public final int dispatchStep(final int step, final int index) {
		switch (step) {
		case 0 : {
			if (index == 0) {
				final byte[] result;
				// A saved language is accepted only if its byte lies in [0, languageCount). Then
				// the language screen is skipped and the code jumps to state 2. Otherwise screen
				// 32 is shown for a choice.
				if ((result = Display2.loadRecord("pplang")) != null && result[0] >= 0 && result[0] < Display2.languageCount()) {
					Display2.setLanguage(result[0]);
					Display2.setState(2);
					return 0;
				}
				Display2.clearScreens();
				Display2.showScreen(32);
				return 1;
			}
			else if (index == 1) {
				buildMenu(14);
				return 0;
			}
			return 0;
		}
		case 1 : {
			if (index >= 0 && index < levelIds.length) {
				// Sub-step 0 resets counter to -1 and sets screenState to 2, so stepScript starts
				// from the first levelIds entry.
				if (index == 0) {
					counter = -1;
					screenState = 2;
				}
				Display2.showScreen(levelIds[index]);
				// Id 26 also shows an extra screen taken from cmdTable at Display2.nextCmdIndex().
				if (levelIds[index] == 26) {
					Display2.showScreen(cmdTable[Display2.nextCmdIndex()]);
				}
				return index + 1;
			}
			if (index == levelIds.length) {
				initGame();
				try {
					final byte[] result2;
					// Reads the fields in the order saveGame writes them: two bytes, four ints,
					// then nine flags. Exceptions are swallowed, so a short record leaves the
					// later fields unread.
					if ((result2 = Display2.loadRecord("ppgame")) != null) {
						final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(result2);
						final DataInputStream dataInputStream;
						difficulty3 = (dataInputStream = new DataInputStream(byteArrayInputStream)).readByte();
						colorIndex = dataInputStream.readByte();
						idleTime = dataInputStream.readInt();
						labelB = dataInputStream.readInt();
						combo2 = dataInputStream.readInt();
						highScore = dataInputStream.readInt();
						for (int i = 0; i < 9; ++i) {
							achievementFlags[i] = dataInputStream.readByte();
						}
					}
					else {
						// With no record, difficulty3 is -1, which tells onMessage cases 31 to 33
						// that no difficulty has been chosen yet.
						difficulty3 = -1;
						colorIndex = 0;
						idleTime = 0;
						labelB = 0;
						combo2 = 0;
						highScore = 0;
						for (int j = 0; j < 9; ++j) {
							achievementFlags[j] = 0;
						}
					}
				}
				catch (Exception e1) {}
				return 0;
			}
			break;
		}
		case 2 : {
			if (index == 0) {
				Display2.pushCommand(33);
				return 1;
			}
			if (index == 1) {
				if (activeMenu != null) {
					final int v = activeMenu.getId();
					// Stores the chosen id as a single byte, which the bounds check in state 0
					// reads back on the next start.
					Display2.saveRecord("pplang", new byte[] { (byte)v });
					Display2.setLanguage(v);
				}
				Display2.showScreen(33);
				return 2;
			}
			if (index == 2) {
				// A menu of a type other than 14 leads to menu 19. Type 14, or no menu at all,
				// leads to menu 16.
				if (activeMenu != null && activeMenu.type != 14) {
					buildMenu(19);
					return 0;
				}
				buildMenu(16);
				return 0;
			}
			break;
		}
		case 3 : {
		}
		case 4 : {
			// Case 3 falls through into this block, so step 3 turns sound on and step 4 turns it
			// off before the code moves to state 1.
			Display2.setSoundOn(step == 3);
			Display2.setState(1);
			activeMenu = null;
			Display2.resetCommands();
			return 0;
		}
		case 5 : {
			if (index == 0) {
				// Coming from play, the slots are cleared and the game is reinitialized. Coming
				// from loading, the last levelIds entry and its extra command are re-pushed, but
				// only when hasSave is set.
				if (screenState == 4) {
					Display2.clearSlots();
					initGame();
				}
				else if (screenState == 2) {
					if (!hasSave) {
						return 0;
					}
					if (levelIds[levelIds.length - 1] == 26) {
						Display2.pushCommand(cmdTable[Display2.nextCmdIndex()]);
					}
					Display2.pushCommand(levelIds[levelIds.length - 1]);
				}
				return 1;
			}
			if (index == 1) {
				paused2 = false;
				screenState = 3;
				if (Display2.isSoundOn()) {
					// Command 42 is set when the next page is 34, and 34 otherwise. nextPageId is
					// set earlier by onMessage or stepScript.
					Display2.setCommand((nextPageId == 34) ? 42 : 34, -1);
				}
				buildMenu(nextPageId);
				return 0;
			}
			break;
		}
		case 6 : {
			if (index == 0) {
				Display2.clearSlots();
				setupLevelSlots();
				return 1;
			}
			if (index == 1) {
				// The loaded flag makes this reset run once per game. Message cases 30, 35, 36 and
				// 38 clear it before entering state 6, so a new mode starts fresh while a resume
				// keeps its round.
				if (!loaded) {
					loaded = true;
					paused2 = false;
					cursorX = 0;
					cursorY = 0;
					resetState();
					boostTimer = 0;
					boosting = false;
					countdown = 0;
					baseX[0] = 0;
					baseY[0] = 10240;
					bestScore = 0;
					bulletY2 = 0;
					cursorIndex = 0;
					bulletCount = 0;
					comboB = 46336;
					comboBest = 0;
					comboTimer = 0;
					nextRed = 0;
					lastSpawnDistance = 1000000;
					bonus = 0;
					autoPilot = false;
					dirty = false;
					fastForward = false;
					gameOver = false;
					combo = 0;
					if (gameMode == 0 || gameMode == 3) {
						bonusA[0] = 0;
						accelOffsets[0] = 0;
						bonusC[0] = 0;
						maxStatA = 0;
						blueKeys = 0;
						greenKeys = 0;
						boostTimer2 = 0;
						bonusTimer = 0;
					}
					if (achievementFlags[1] < Byte.MAX_VALUE) {
						achievementFlags[1] = 0;
					}
					// By default cursorCount is fallSpeed. Mode 3 uses maxLevel, and mode 0 uses
					// cameraX capped at fallSpeed. For example, cameraX 5 with fallSpeed 3 gives
					// 3.
					cursorCount = fallSpeed;
					if (gameMode == 3) {
						cursorCount = maxLevel;
					}
					if (gameMode == 0) {
						if ((cursorCount = cameraX) > fallSpeed) {
							cursorCount = fallSpeed;
						}
						// Levels 4 and 5 of mode 0 preset the first bonus entries. Level 4 sets
						// bonusA to -50 and accelOffsets to 20, and level 5 sets bonusC to 80.
						switch (cameraX) {
						case 4 : {
							bonusA[0] = -50;
							accelOffsets[0] = 20;
							break;
						}
						case 5 : {
							bonusC[0] = 80;
							break;
						}
						}
					}
					if (cursorCount > 0) {
						cameraZoom = 0;
					}
					else {
						cameraZoom = 1;
					}
					resetRound();
					resetSpriteData();
					curY = -1;
				}
				// Entering state 4 happens whether or not the reset ran. Reissuing the frameIndex
				// command restores its display.
				screenState = 4;
				reset();
				if (commandIds != null) {
					Display2.setCommand(commandIds[frameIndex], -1);
				}
				return 0;
			}
			break;
		}
		case 11 : {
			// Clears the saved difficulty and writes the record before loaded is cleared and menu
			// 19 opens.
			difficulty3 = -1;
			saveGame();
			loaded = false;
			buildMenu(19);
			return 0;
		}
		case 12 : {
			if (index == 0) {
				Display2.setSoundOn(!Display2.isSoundOn());
				final Background curBackground = activeMenu.getBackground();
				// Updates the menu item text to match the new sound setting, keeping the item's
				// own level type.
				curBackground.setItem(Display2.mapKey(Display2.isSoundOn() ? 28 : 29), curBackground.level.type);
				if (Display2.isSoundOn()) {
					// Outside play, turning sound on shows screens 34 and 42. In play, it shows
					// the frameIndex command plus 40 and 41, and plays sound 2 only when
					// soundEnabled is set.
					if (screenState != 4) {
						Display2.showScreen(34);
						Display2.showScreen(42);
						return 1;
					}
					if (commandIds != null) {
						Display2.showScreen(commandIds[frameIndex]);
					}
					Display2.showScreen(40);
					Display2.showScreen(41);
					if (GameCanvas.soundEnabled) {
						Display2.playSound(2);
					}
					return 1;
				}
				return 0;
			}
			if (index == 1) {
				if (!paused2) {
					Display2.setCommand(34, -1);
					return 0;
				}
				return 0;
			}
			break;
		}
		case 15 : {
			if (Display2.getFocus() == null && index == 0) {
				Display2.pushCommand(32);
				return 1;
			}
			if (index == 1) {
				Display2.clearScreens();
				Display2.showScreen(32);
				return 2;
			}
			buildMenu(15);
			return 0;
		}
		case 21 : {}
		case 22 : {}
		// Cases 21 and 22 fall through here, so each builds the menu whose type equals the step
		// number.
		case 48 : {
			buildMenu(step);
			return 0;
		}
		case 39 : {
			if (index == 0) {
				if (labels != null) {
					for (int k = 0; k < labels.length; ++k) {
						try {
							// Image.createImage throws when the resource is absent or unreadable.
							// Such an entry stays null while the other images still load.
							images[k] = Image.createImage(labels[k]);
						}
						catch (Exception ex) {
							images[k] = null;
						}
					}
				}
				return 1;
			}
			if (index == 1) {
				phase = 0;
				buildMenu(41);
				return 0;
			}
			break;
		}
		
		case 40 : {
			try {
				// Opens the link for the ad at index phase. Any failure, including a null link, is
				// swallowed. The screen closes only when the request returns normally.
				Display2.midlet.platformRequest(adLinks[phase]);
				Display2.closeScreen();
			}
			catch (Exception ex2) {}
			return 0;
		}
	
		case 43 : {
			if (labels != null) {
				for (int j = 0; j < labels.length; ++j) {
					// Drops the image references before menu 17 opens.
					images[j] = null;
				}
			}
			buildMenu(17);
			return 0;
		}
		}
		return 0;
	}

	public final void onMessage(final int type, final Level level) {
		// integrity check: ignore all messages unless the stored hash matches
		if (GameCanvas.hashSeedN != hashString(labels2[13]) - keyOffset) {
			return;
		}
		switch (type) {
		// All cases up to 43 fall through, so the message id is used directly as the next state
		// number for dispatchStep.
		case 2 : {}
		case 3 : {}
		case 4 : {}
		case 5 : {}
		case 6 : {}
		case 11 : {}
		case 12 : {}
		case 15 : {}
		case 22 : {}
		case 39 : {}
		case 40 : {}
		case 43 : {
			Display2.setState(type);
			return;
		}
		case 8 : {
			paused2 = false;
			reset();
			if (commandIds != null) {
				Display2.setCommand(commandIds[frameIndex], -1);
			}
			break;
		}
		case 9 : {
			Display2.closeScreen();
			return;
		}
		// All of these cases fall through and rebuild the menu whose type equals the message id.
		case 10 : {}
		case 16 : {}
		case 17 : {}
		case 18 : {}
		case 19 : {}
		case 20 : {}
		case 21 : {}
		case 23 : {}
		case 24 : {}
		case 26 : {}
		case 27 : {}
		case 41 : {}
		case 42 : {}
		case 50 : {}
		case 51 : {
			buildMenu(type);
			return;
		}
		case 13 : {
			return;
		}
		case 25 : {
			// The chosen level id is kept in cameraX. State 6 later reads it to pick cursorCount
			// and the level presets.
			cameraX = level.getId();
			buildMenu(type);
			return;
		}
		case 29 : {
			if (activeMenu.type == 34 && Display2.isSoundOn()) {
				Display2.setCommand(34, -1);
			}
			buildMenu(type);
			return;
		}
		case 30 : {
			// Each mode message clears loaded so that state 6 performs a full reset. Message 30
			// selects mode 1, 35 mode 3, 36 mode 2 and 38 mode 0.
			loaded = false;
			gameMode = 1;
			Display2.setState(6);
			return;
		}
		case 31 : {}
		case 32 : {}
		case 33 : {
			switch (type) {
			case 31 : {
				// When a difficulty is already saved, the first pick is stored in lastKeyCode and
				// menu 20 opens instead. A later message with lastKeyCode already set goes on to
				// apply the choice.
				if (difficulty3 != -1 && lastKeyCode == -1) {
					lastKeyCode = 0;
					buildMenu(20);
					return;
				}
				difficulty2 = 0;
				break;
			}
			case 32 : {
				if (difficulty3 != -1 && lastKeyCode == -1) {
					lastKeyCode = 1;
					buildMenu(20);
					return;
				}
				difficulty2 = 1;
				break;
			}
			case 33 : {
				if (difficulty3 != -1 && lastKeyCode == -1) {
					lastKeyCode = 2;
					buildMenu(20);
					return;
				}
				difficulty2 = 2;
				break;
			}
			}
			// Scales the choice to 0, 25 or 50, for example 2 * 75 / 3 = 50. The same value goes
			// into both fields and is saved right away.
			alphaIndex = (difficulty3 = (byte)(difficulty2 * 75 / 3));
			saveGame();
			buildMenu(18);
			return;
		}
		case 35 : {
			loaded = false;
			gameMode = 3;
			Display2.setState(6);
			return;
		}
		case 36 : {
			loaded = false;
			gameMode = 2;
			Display2.setState(6);
			return;
		}
		case 37 : {
			fireKey = 0;
			fadeTarget = 0;
			if (achievementFlags[0] < Byte.MAX_VALUE) {
				achievementFlags[0] = 0;
			}
			buildMenu(27);
			return;
		}
		case 38 : {
			loaded = false;
			gameMode = 0;
			Display2.setState(6);
			return;
		}
		case 45 : {
			fastForward = false;
			comboBest = 0;
			comboTimer = 0;
			resetRound();
			if (gameMode == 0) {
				// In mode 0 the level advances until it reaches 6. At 6, page 29 follows, and any
				// lower level returns to page 50. For example, cameraX 5 becomes 6 and selects 29.
				if (cameraX < 6) {
					++cameraX;
				}
				if (cameraX == 6) {
					nextPageId = 29;
				}
				else {
					nextPageId = 50;
				}
				Display2.setState(5);
				return;
			}
			if (gameMode == 1) {
				if (actionDone) {
					// After actionDone, an alphaIndex that is a multiple of 25 is reset to
					// difficulty3 and leads to page 34. Any other value leads to page 18. Without
					// actionDone, the round just restarts.
					if (alphaIndex % 25 == 0) {
						alphaIndex = difficulty3;
						nextPageId = 34;
					}
					else {
						nextPageId = 18;
					}
					Display2.setState(5);
					return;
				}
				if (Display2.isSoundOn() && commandIds != null) {
					Display2.setCommand(commandIds[frameIndex], -1);
				}
				reset();
				return;
			}
			if (gameMode == 2) {
				// Mode 2 returns to page 27 while fireKey is below 3, and goes to page 29 from
				// then on.
				nextPageId = ((fireKey < 3) ? 27 : 29);
				Display2.setState(5);
				return;
			}
			if (gameMode == 3) {
				nextPageId = 29;
				Display2.setState(5);
				return;
			}
			break;
		}
		case 46 : {
			fastForward = false;
			// When combo is at or below 0 while paused is set, the flag is cleared and state 48
			// runs. Otherwise the round resets.
			if (combo <= 0 && paused) {
				paused = false;
				Display2.setState(48);
				return;
			}
			reset();
			return;
		}
		case 47 : {
			// Adds score to the level id and truncates the sum to a byte.
			alphaIndex = (byte)((alphaIndex = (byte)level.getId()) + score);
			buildMenu(26);
			return;
		}
		case 49 : {
			fastForward = false;
			comboBest = 0;
			comboTimer = 0;
			resetRound();
			reset();
			return;
		}
		}
	}

	// record layout: two bytes, four ints, then nine flag bytes
	private static void saveGame() {
		try {
			// The initial buffer size of 27 equals the layout: 2 + 4 * 4 + 9 bytes. On failure
			// nothing is written, so the previous record stays.
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(27);
			final DataOutputStream dataOutputStream;
			(dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(difficulty3);
			dataOutputStream.writeByte(colorIndex);
			dataOutputStream.writeInt(idleTime);
			dataOutputStream.writeInt(labelB);
			dataOutputStream.writeInt(combo2);
			dataOutputStream.writeInt(highScore);
			for (int i = 0; i < 9; ++i) {
				dataOutputStream.writeByte(achievementFlags[i]);
			}
			Display2.saveRecord("ppgame", byteArrayOutputStream.toByteArray());
		}
		catch (Exception ex) {}
	}

	// copies the current values (slot 0) into the previous-frame slot (slot 1)
	private static void resetTracks() {
		for (int i = 0; i < GameCanvas.bodyXs.length; ++i) {
			GameCanvas.bodyXs[i][1] = GameCanvas.bodyXs[i][0];
		}
		for (int j = 0; j < GameCanvas.bodyYs.length; ++j) {
			GameCanvas.bodyYs[j][1] = GameCanvas.bodyYs[j][0];
		}
		for (int k = 0; k < GameCanvas.backgroundMap.length; ++k) {
			GameCanvas.backgroundMap[k][1] = GameCanvas.backgroundMap[k][0];
		}
		for (int l = 0; l < GameCanvas.bodyVys.length; ++l) {
			GameCanvas.bodyVys[l][1] = GameCanvas.bodyVys[l][0];
		}
		for (int n = 0; n < GameCanvas.bodyAngles.length; ++n) {
			GameCanvas.bodyAngles[n][1] = GameCanvas.bodyAngles[n][0];
		}
		GameCanvas.armorValues[1] = GameCanvas.armorValues[0];
		GameCanvas.ammo[1] = GameCanvas.ammo[0];
		GameCanvas.animTable[1] = GameCanvas.animTable[0];
		GameCanvas.animDelays[1] = GameCanvas.animDelays[0];
		GameCanvas.animFrames[1] = GameCanvas.animFrames[0];
		GameCanvas.carSlideFactor[1] = GameCanvas.carSlideFactor[0];
		GameCanvas.cameraOffset[1] = GameCanvas.cameraOffset[0];
		GameCanvas.carBoostLevel[1] = GameCanvas.carBoostLevel[0];
		GameCanvas.bonusTimer2[1] = GameCanvas.bonusTimer2[0];
		GameCanvas.bonuses[1] = GameCanvas.bonuses[0];
		GameCanvas.bonusA[1] = GameCanvas.bonusA[0];
		GameCanvas.accelOffsets[1] = GameCanvas.accelOffsets[0];
		GameCanvas.bonusC[1] = GameCanvas.bonusC[0];
		// Unlike the copied fields, slot 1 of aimX2, aimY2 and the bullet arrays is set to fixed
		// values.
		GameCanvas.aimX2[1] = 10922666;
		GameCanvas.aimY2[1] = 176947200;
		GameCanvas.baseX[1] = GameCanvas.baseX[0];
		GameCanvas.baseY[1] = GameCanvas.baseY[0];
		// angle and carColor take their slot 1 values from baseX and baseY, and aimX is then
		// derived from that pair.
		GameCanvas.angle[1] = GameCanvas.baseX[0];
		GameCanvas.carColor[1] = GameCanvas.baseY[0];
		GameCanvas.aimX[1] = checkedSinScale(GameCanvas.angle[1], GameCanvas.carColor[1]);
		GameCanvas.aimX[1] = sinScale(GameCanvas.angle[1], GameCanvas.carColor[1]);
		GameCanvas.bulletX[1] = 0;
		GameCanvas.bulletY[1] = 0;
		GameCanvas.bulletSpeed[1] = 0;
		// Marks the copy as done for code that checks dirty.
		GameCanvas.dirty = true;
	}

	// loading screen: a block bouncing back and forth inside a framed bar
	private void drawLoading(final Graphics graphics) {
		graphics.setColor(16181183);
		graphics.fillRect(0, 0, Display2.width, Display2.height);
		graphics.setColor(0);
		// Draws a black frame, then fills a white interior one pixel inside it. The clip matches
		// that interior so the moving block cannot cover the frame.
		graphics.fillRect((Display2.width - BAR_WIDTH) / 2, (Display2.height - BAR_HEIGHT) / 2, BAR_WIDTH, BAR_HEIGHT);
		graphics.setColor(16777215);
		graphics.fillRect((Display2.width - BAR_WIDTH) / 2 + 1, (Display2.height - BAR_HEIGHT) / 2 + 1, BAR_WIDTH - 2, BAR_HEIGHT - 2);
		graphics.setColor(5003812);
		graphics.setClip((Display2.width - BAR_WIDTH) / 2 + 1, (Display2.height - BAR_HEIGHT) / 2 + 1, BAR_WIDTH - 2, BAR_HEIGHT - 2);
		if (animDirection == 0) {
			// The block's centre moves right by BAR_WIDTH * animFrame / 10 - 2. For example, with
			// BAR_WIDTH 70 and frame 5, the offset is 33 and the 10-pixel block starts 28 pixels
			// inside the interior.
			graphics.fillRect((Display2.width - BAR_WIDTH) / 2 + 1 + (BAR_WIDTH * animFrame / 10 - 2) - BAR_WIDTH / 7 / 2, (Display2.height - BAR_HEIGHT) / 2 + 1, BAR_WIDTH / 7, BAR_HEIGHT - 2);
		}
		else {
			// Mirrors the forward sweep from the right end so the block travels back.
			graphics.fillRect((Display2.width - BAR_WIDTH) / 2 + 1 + (BAR_WIDTH * 10 / 10 - 2) - BAR_WIDTH / 7 / 2 - (BAR_WIDTH * animFrame / 10 - 2), (Display2.height - BAR_HEIGHT) / 2 + 1, BAR_WIDTH / 7, BAR_HEIGHT - 2);
		}
		// Restores the full-screen clip so later drawing is not cut to the bar.
		graphics.setClip(0, 0, Display2.width, Display2.height);
		++animFrame;
		if (animFrame > 10) {
			animFrame = 0;
			if (animDirection == 0) {
				animDirection = 1;
			}
			else {
				animDirection = 0;
			}
		}
	}

	/**
	 * Advances the loading script by one entry, but only when Display2.canAdvance accepts the next
	 * id. It records the time and pushes the id of the entry before the new one. For example, the
	 * first advance to counter 0 pushes nothing, and the advance to counter 1 pushes levelIds[0].
	 */
	private void stepScript() {
		if (counter + 1 < levelIds.length) {
			if (!Display2.canAdvance(levelIds[counter + 1])) {
				return;
			}
			counter++;
			startTime = currentTime();
			if (counter - 1 > -1) {
				Display2.pushCommand(levelIds[counter - 1]);
			}
		}
		else {
			// Once every entry has been reached, page 17 is queued and state 5 opens it.
			nextPageId = 17;
			Display2.setState(5);
		}
	}
}
