/*
 * Builds every menu and dialog screen of the game on one reusable Level object, chosen by a
 * numeric menu id. buildMenu clears that Level and applies shared layout attributes. A switch then
 * adds a title, soft keys and Background items for the requested id, reading game progress from
 * static fields such as score, alphaIndex, difficulty2, the achievement arrays and the per-round
 * counters. After layout it makes the Level the active menu, puts Display2 into mode 2 and
 * refreshes. The id of the menu just built is kept in tickCount, so the next build can pick
 * different soft-key targets depending on which screen came before.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static, so values such as tickCount, listOffset, score and the achievement
 * arrays persist across instances and across every rebuild of the menu.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	// Constructor
	public GameCanvas()
	{
		// activeMenu stays null until buildMenu first completes; the single Level created here is
		// reused by every later build rather than replaced.
		activeMenu = null;
		display = new Level();
		// Only screenState 4 changes buildMenu's behaviour: it then skips the default offsets and
		// caps the menu height, so any other starting value behaves the same as 1.
		screenState = 1;
		animFrame = 0;
		animDirection = 0;
	}

	/**
	 * Rebuilds the shared Level in place for menuId; an id with no case falls to default and
	 * yields an empty list carrying only the common attributes. Ids that read the static arrays
	 * (achievementFlags, achievementIds, costs, images, adLinks, adDescriptions, choiceIds) need
	 * those arrays filled first.
	 */
	private void buildMenu(int menuId) {
        // Resetting and clearing both soft keys, header and footer keeps nothing from the previous
        // screen; cases that set only soft key 1 therefore leave key 0 empty.
        display.reset();
        display.clearSoftKey(0);
        display.clearSoftKey(1);
        display.header = null;
        display.footer = null;
        display.id = menuId;
        // These defaults are applied before the switch so that individual cases can override them,
        // as menus 17, 41 and 42 do with the same keys.
        display.setItemAttribute(9, 46);
        display.setAttribute(13, 48);
        if (screenState != 4) {
            display.setAttribute(6, 5);
            display.setAttribute(8, 6);
            display.setAttribute(15, 14);
            display.setAttribute(16, 14);
            // The extra attribute 18 is set only when Display2 reports a bar height of zero.
            if (Display2.getBarHeight() == 0) {
                display.setAttribute(18, 18);
            }
        }
        if (screenState == 4) {
            // The cap is 75 percent of the area left under the bar, in integer math; for example a
            // screenHeight of 320 and a bar of 20 give 300 * 75 / 100 = 225.
            display.setAttribute(12, (Display2.screenHeight - Display2.getBarHeight()) * 75 / 100);
            display.setAttribute(4, 64);
        }
        switch (menuId) {
            default: {
                break;
            }
            // Menu 10 lists the three counters idleTime, labelB and combo2, then highScore, then
            // the achievement and cost texts for the current mode.
            case 10: {
                display.setTitle(Display2.getText(22), -1, 1);
                display.setSoftKey(1, Display2.getText(6), 0, 17, true);
                display.setItemAttribute(1, 0);
                display.setItemAttribute(13, 16);
                // The second arguments 143, 144 and 146 are paired with the same counters in menu
                // 48, where the round notes use them again.
                display.addItem(new Background(" " + idleTime, 143, display, -1));
                display.addItem(new Background(" " + labelB, 144, display, -1));
                display.addItem(new Background(" " + combo2, 146, display, -1));
                display.addItem(new Background(Display2.formatText(78, new String[]{"" + highScore}), -1, display, -1));
                display.addItem(new Background(Display2.getText(101), -1, display, -1));
                // The item attribute is switched here, so only the items added after this line
                // (the achievement and cost texts) receive value 8.
                display.setItemAttribute(1, 8);
                // A flag of exactly 127 selects the achievement's own text id; any other value
                // falls back to text 90.
                display.addItem(new Background(Display2.getText(achievementFlags[mode] == 127 ? achievementIds[mode] : 90), -1, display, -1));
                // Five items were added before the achievement text, so index 5 is that item, and
                // it is given attribute 12 set 44 above the list-wide value.
                display.getItem(5).setAttribute(12, display.getItemAttribute(12) + 44);
                display.addItem(new Background(Display2.getText(costs[mode]), -1, display, -1));
                break;
            }
            case 14: 
            case 15: {
                String locale;
                String[][] languages = Display2.getLanguages();
                // Only menu 14 tries to match the device locale; menu 15 keeps whatever language
                // is already chosen.
                if (menuId == 14 && (locale = System.getProperty("microedition.locale")) != null) {
                    if (locale.length() > 2) {
                        // Only the two-letter language prefix is compared, so a value such as
                        // "en-US" is cut down to "en".
                        locale = locale.substring(0, 2);
                    }
                    // The loop has no break, so when several entries start with the prefix the
                    // last one wins; when none match, the current language is kept.
                    for (int i = 0; i < languages.length; ++i) {
                        if (!languages[i][1].startsWith(locale)) continue;
                        Display2.setLanguage(i);
                    }
                }
                display.setTitle(null, -1, 1);
                // Soft key 0 shows column 2 of the current language row, so after locale detection
                // its label already belongs to the detected language.
                display.setSoftKey(0, languages[Display2.getLanguage()][2], 0, -2, true);
                if (menuId == 15) {
                    display.setSoftKey(1, Display2.getText(6), 0, 19, true);
                }
                display.setItemAttribute(5, 256);
                for (int i = 0; i < languages.length; ++i) {
                    Background item = new Background(languages[i][0], -1, display, 2);
                    if (menuId == 14) {
                        // On menu 14 each entry also carries column 2 of its own row as its label.
                        item.label = languages[i][2];
                    }
                    display.addItem(item);
                }
                if (menuId == 15) {
                    // Menu 15 opens with the language in use already selected.
                    display.setSelectedIndex(Display2.getLanguage());
                }
                if (menuId == 14) {
                    // Menu 14 marks the selected entry with attribute 9 set to 47, then copies
                    // that item's attribute key and value onto the list so later item styling
                    // matches it.
                    display.getItem(display.getSelectedIndex()).setAttribute(9, 47);
                    display.setItemAttribute(display.getItem(display.getSelectedIndex()).getAttributeKey(), display.getItem(display.getSelectedIndex()).getAttributeValue());
                }
                display.setAttribute(5, 128);
                break;
            }
            case 16: {
                display.setTitle(Display2.getText(18), -1, 1);
                display.setSoftKey(0, Display2.getText(8), 0, 3, false);
                display.setSoftKey(1, Display2.getText(9), 0, 4, false);
                display.addItem(new Background(Display2.getText(20), -1, display, -1));
                break;
            }
            case 17: {
                display.setItemAttribute(9, 48);
                display.setAttribute(13, 48);
                // The vertical offset shrinks as font 48 grows: 59 minus that font's height.
                display.setAttribute(6, 59 - Display2.getFontHeight(48));
                display.setAttribute(7, 8);
                display.setTitle(Display2.getText(18), -1, 1);
                display.setItemAttribute(5, 256);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(5), 0, 23, false);
                display.addItem(new Background(Display2.getText(21), -1, display, 29));
                // The entry targeting 39 is inserted only when adLoaded is true, so every later
                // entry shifts down one position when it is present.
                if (adLoaded) {
                    display.addItem(new Background(Display2.getText(103), -1, display, 39));
                }
                display.addItem(new Background(Display2.getText(22), -1, display, 10));
                display.addItem(new Background(Display2.getText(23), -1, display, 19));
                display.addItem(new Background(Display2.getText(24), -1, display, 22));
                display.addItem(new Background(Display2.getText(25), -1, display, 21));
                display.addItem(new Background(Display2.getText(5), -1, display, 23));
                display.setAttribute(5, 128);
                break;
            }
            case 18: {
                int level;
                display.setTitle(Display2.getText(19), -1, 1);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(6), 0, 29, true);
                display.setItemAttribute(5, 256);
                // The level list starts at 0, 25 or 50 depending on difficulty2; levels are shown
                // in five groups of five under group headers.
                int start = 0;
                if (difficulty2 == 1) {
                    start = 25;
                }
                if (difficulty2 == 2) {
                    start = 50;
                }
                // The item attribute 9 in force at each addItem call is toggled between 48 and 46,
                // so group headers and level entries are styled differently.
                display.setItemAttribute(9, 48);
                display.addItem(new Background(Display2.getText(31), -1, display, -1));
                display.setItemAttribute(9, 46);
                // A group is expanded only when score falls inside its five levels, and only
                // levels up to alphaIndex are listed, so at most one group shows entries.
                if (score - start >= 0 && score - start <= 4) {
                    for (level = start; level <= alphaIndex && level <= start + 4; ++level) {
                        display.addItem(new Background(Display2.formatText(36, new String[]{"" + (level - start + 1)}), -1, display, 47));
                    }
                    // listOffset is chosen so that score - listOffset is the list index of the
                    // entry for score: one header precedes this group, hence start - 1.
                    listOffset = start - 1;
                }
                start += 5;
                display.setItemAttribute(9, 48);
                // A later group header gets 153 as its second argument while alphaIndex has not
                // reached that group's first level.
                display.addItem(new Background(Display2.getText(32), alphaIndex - start >= 0 ? -1 : 153, display, -1));
                display.setItemAttribute(9, 46);
                if (score - start >= 0 && score - start <= 4) {
                    for (level = start; level <= alphaIndex && level <= start + 4; ++level) {
                        display.addItem(new Background(Display2.formatText(36, new String[]{"" + (level - start + 6)}), -1, display, 47));
                    }
                    // Here two headers precede the expanded group, hence start - 2; the later
                    // groups subtract 3, 4 and 5 for the same reason.
                    listOffset = start - 2;
                }
                start += 5;
                display.setItemAttribute(9, 48);
                display.addItem(new Background(Display2.getText(33), alphaIndex - start >= 0 ? -1 : 153, display, -1));
                display.setItemAttribute(9, 46);
                if (score - start >= 0 && score - start <= 4) {
                    for (level = start; level <= alphaIndex && level <= start + 4; ++level) {
                        display.addItem(new Background(Display2.formatText(36, new String[]{"" + (level - start + 11)}), -1, display, 47));
                    }
                    listOffset = start - 3;
                }
                start += 5;
                display.setItemAttribute(9, 48);
                display.addItem(new Background(Display2.getText(34), alphaIndex - start >= 0 ? -1 : 153, display, -1));
                display.setItemAttribute(9, 46);
                if (score - start >= 0 && score - start <= 4) {
                    for (level = start; level <= alphaIndex && level <= start + 4; ++level) {
                        display.addItem(new Background(Display2.formatText(36, new String[]{"" + (level - start + 16)}), -1, display, 47));
                    }
                    listOffset = start - 4;
                }
                start += 5;
                display.setItemAttribute(9, 48);
                display.addItem(new Background(Display2.getText(35), alphaIndex - start >= 0 ? -1 : 153, display, -1));
                display.setItemAttribute(9, 46);
                if (score - start >= 0 && score - start <= 4) {
                    for (level = start; level <= alphaIndex && level <= start + 4; ++level) {
                        display.addItem(new Background(Display2.formatText(36, new String[]{"" + (level - start + 21)}), -1, display, 47));
                    }
                    listOffset = start - 5;
                }
                // Example: difficulty2 1 and score 32 expand the second group (levels 30 to 34),
                // listOffset becomes 28, and index 4 is selected: header, header, 30, 31, 32.
                if (score - listOffset > 0) {
                    display.setSelectedIndex(score - listOffset);
                    break;
                }
                break;
            }
            case 19: {
                display.setTitle(Display2.getText(23), -1, 1);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(6), 0, 17, true);
                display.setItemAttribute(5, 256);
                if (alphaIndex > -1) {
                    display.addItem(new Background(Display2.getText(26), -1, display, 20));
                }
                // The label shows text 28 or 29 depending on whether sound is currently on.
                display.addItem(new Background(Display2.getText(Display2.isSoundOn() ? 28 : 29), -1, display, 12));
                display.addItem(new Background(Display2.getText(17), -1, display, 15));
                display.setAttribute(5, 128);
                break;
            }
            case 20: {
                display.setTitle(Display2.getText(26), -1, 1);
                // tickCount still holds the previous menu's id, so coming from menu 51 sends soft
                // key 0 to 31, 32 or 33 according to lastKeyCode, the targets of menu 51's three
                // entries.
                if (tickCount == 51) {
                    display.setSoftKey(0, Display2.getText(8), 0, lastKeyCode == 0 ? 31 : lastKeyCode == 1 ? 32 : 33, false);
                    display.setSoftKey(1, Display2.getText(9), 0, 29, true);
                } else {
                    display.setSoftKey(0, Display2.getText(8), 0, 11, false);
                    display.setSoftKey(1, Display2.getText(9), 0, 17, true);
                }
                display.addItem(new Background(Display2.getText(27), -1, display, -1));
                break;
            }
            case 21: {
                display.setTitle(Display2.getText(25), -1, 1);
                display.setSoftKey(1, Display2.getText(6), 0, 17, true);
                display.addItem(new Background(Display2.formatText(38, new String[]{Display2.midlet.getAppProperty("MIDlet-Version")}), -1, display, -1));
                display.addItem(new Background(Display2.getText(39), -1, display, -1));
                break;
            }
            case 22: {
                display.setTitle(Display2.getText(24), -1, 1);
                // Inside screenState 4 the back key goes to 24 instead of 17.
                display.setSoftKey(1, Display2.getText(6), 0, screenState == 4 ? 24 : 17, true);
                display.addItem(new Background(Display2.getText(37), -1, display, -1));
                break;
            }
            case 23: {
                // The title and both soft-key targets depend on the previous menu: 17, 27, or any
                // other id.
                if (tickCount == 17) {
                    display.setTitle(Display2.getText(5), -1, 1);
                    display.setSoftKey(0, Display2.getText(8), 0, 9, false);
                    display.setSoftKey(1, Display2.getText(9), 0, 17, true);
                } else if (tickCount == 27) {
                    display.setTitle(Display2.getText(45), -1, 1);
                    display.setSoftKey(0, Display2.getText(8), 0, 29, false);
                    display.setSoftKey(1, Display2.getText(9), 0, 27, true);
                } else {
                    display.setTitle(Display2.getText(16), -1, 1);
                    display.setSoftKey(0, Display2.getText(8), 0, 5, false);
                    display.setSoftKey(1, Display2.getText(9), 0, 24, true);
                }
                display.addItem(new Background(Display2.getText(27), -1, display, -1));
                break;
            }
            case 24: {
                // nextPageId is set to 17 whenever menu 24 is built.
                nextPageId = 17;
                display.setTitle(Display2.getText(18), -1, 1);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(6), 0, 8, true);
                display.addItem(new Background(Display2.getText(30), -1, display, 8));
                // The sound toggle entry is added only when commandIds is not null.
                if (commandIds != null) {
                    display.addItem(new Background(Display2.getText(Display2.isSoundOn() ? 28 : 29), -1, display, 12));
                }
                display.addItem(new Background(Display2.getText(24), -1, display, 22));
                display.addItem(new Background(Display2.getText(16), -1, display, 23));
                display.setAttribute(5, 128);
                break;
            }
            case 25: {
                display.setTitle(Display2.getText(46), -1, 1);
                display.setSoftKey(0, Display2.getText(21), 0, 38, true);
                display.setSoftKey(1, Display2.getText(6), 0, 50, true);
                // Menus 25, 26 and 27 share addPresetItems and differ in the mode argument 0, 1 or
                // 2 and their soft-key targets.
                GameCanvas.addPresetItems(0, display);
                display.setAttribute(5, 128);
                break;
            }
            case 26: {
                // Menu 26 loads the preset slots before listing them.
                GameCanvas.loadPresetSlots();
                display.setTitle(Display2.getText(46), -1, 1);
                display.setSoftKey(0, Display2.getText(21), 0, 30, true);
                display.setSoftKey(1, Display2.getText(6), 0, 18, true);
                GameCanvas.addPresetItems(1, display);
                break;
            }
            case 27: {
                // pickRandomScenario is skipped when the previous menu was 23, so a new choice is
                // made only when arriving from elsewhere.
                if (tickCount != 23) {
                    GameCanvas.pickRandomScenario();
                }
                display.setTitle(Display2.getText(46), -1, 1);
                display.setSoftKey(0, Display2.getText(21), 0, 36, true);
                display.setSoftKey(1, Display2.getText(6), 0, 23, true);
                GameCanvas.addPresetItems(2, display);
                break;
            }
            case 29: {
                display.setTitle(Display2.getText(45), -1, 1);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(6), 0, 17, true);
                display.setItemAttribute(5, 256);
                // Building menu 29 resets cameraX, so menu 50 later opens with its first entry
                // selected.
                cameraX = 0;
                display.addItem(new Background(Display2.getText(40), -1, display, 50));
                // score is set to alphaIndex and difficulty2 to alphaIndex / 25; for example 30
                // gives 1, and -1 gives 0 because Java integer division truncates toward zero.
                difficulty2 = (byte)((score = alphaIndex) / 25);
                if (alphaIndex > -1) {
                    display.addItem(new Background(Display2.getText(41), -1, display, 18));
                }
                // lastKeyCode is set to -1 here, so menu 20 built right after menu 51 falls
                // through to target 33 until a choice sets it again.
                lastKeyCode = -1;
                display.addItem(new Background(Display2.getText(42), -1, display, 51));
                display.addItem(new Background(Display2.getText(43), -1, display, 37));
                display.addItem(new Background(Display2.getText(44), -1, display, 35));
                display.setAttribute(5, 128);
                break;
            }
            case 34: {
                display.setTitle(Display2.getText(52), -1, 1);
                display.setSoftKey(0, Display2.getText(7), 0, 29, true);
                display.addItem(new Background(Display2.formatText(53, new String[]{difficulty2 == 0 ? Display2.getText(48) : difficulty2 == 1 ? Display2.getText(49) : Display2.getText(50)}), -1, display, -1));
                // An achievement is unlocked at most once: only while its flag is below 127, and
                // only the one matching the finished difficulty (5, 6 or 7).
                if (difficulty2 == 0 && achievementFlags[5] < 127) {
                    GameCanvas.unlockAchievement(5);
                    display.addItem(new Background(Display2.getText(achievementIds[5]), -1, display, -1));
                    // The price line is shown only when itemPrices has been loaded.
                    if (itemPrices != null) {
                        display.addItem(new Background(null, itemPrices[5], display, -1));
                    }
                }
                if (difficulty2 == 1 && achievementFlags[6] < 127) {
                    GameCanvas.unlockAchievement(6);
                    display.addItem(new Background(Display2.getText(achievementIds[6]), -1, display, -1));
                    if (itemPrices != null) {
                        display.addItem(new Background(null, itemPrices[6], display, -1));
                    }
                }
                if (difficulty2 == 2 && achievementFlags[7] < 127) {
                    GameCanvas.unlockAchievement(7);
                    display.addItem(new Background(Display2.getText(achievementIds[7]), -1, display, -1));
                    if (itemPrices != null) {
                        display.addItem(new Background(null, itemPrices[7], display, -1));
                    }
                }
                // For the first two difficulties a follow-up line names the next difficulty, text
                // 49 after 0 and 50 after 1; nothing is added after difficulty 2.
                if (difficulty2 < 2) {
                    display.addItem(new Background(Display2.formatText(54, new String[]{Display2.getText(difficulty2 < 1 ? 49 : 50)}), -1, display, -1));
                    break;
                }
                break;
            }
            case 41: {
                display.setItemAttribute(9, 47);
                display.setAttribute(13, 48);
                display.setTitle("", -1, 1);
                display.setAttribute(6, Display2.getFontHeight(Display2.getDefaultFont()));
                // images, adLinks and adDescriptions are all indexed by phase, so that index must
                // be within every one of those arrays.
                if (images[GameCanvas.phase] != null) {
                    // The extra offset is the image height plus one default font line, and it is
                    // set only when an image exists for this phase.
                    display.setAttribute(7, images[GameCanvas.phase].getHeight() + Display2.getFontHeight(Display2.getDefaultFont()));
                }
                display.setSoftKey(1, Display2.getText(6), 0, 43, false);
                // Soft key 0 appears only when a link exists for this phase; soft key 1 is always
                // present.
                if (adLinks[GameCanvas.phase] != null) {
                    display.setSoftKey(0, Display2.getText(108), 0, 42, true);
                }
                if (adDescriptions[GameCanvas.phase] != null) {
                    String description = adDescriptions[GameCanvas.phase];
                    // a placeholder description is replaced by the built-in text for that slot
                    if (description.equals("GMG_DESC" + GameCanvas.phase)) {
                        switch (GameCanvas.phase) {
                            case 0: {
                                description = Display2.getText(104);
                                break;
                            }
                            case 1: {
                                description = Display2.getText(105);
                                break;
                            }
                            case 2: {
                                description = Display2.getText(106);
                                break;
                            }
                            case 3: {
                                description = Display2.getText(107);
                                break;
                            }
                        }
                    }
                    // Without a description the screen has a title and soft keys but no items.
                    display.addItem(new Background(description, -1, display, -1));
                    break;
                }
                break;
            }
            case 42: {
                display.setItemAttribute(9, 47);
                display.setAttribute(13, 48);
                display.setTitle("", -1, 1);
                display.setAttribute(6, Display2.getFontHeight(Display2.getDefaultFont()));
                display.setSoftKey(0, Display2.getText(7), 0, 40, true);
                display.setSoftKey(1, Display2.getText(11), 0, 41, false);
                display.addItem(new Background(Display2.getText(109), -1, display, -1));
                break;
            }
            case 44: {
                display.setTitle("", -1, 1);
                display.setSoftKey(0, Display2.getText(7), 0, 46, true);
                // Menu 44 shows the text for choiceIds[0], then a price line for every one of the
                // eight achievements whose id equals it; a duplicate id yields more than one price
                // line.
                display.addItem(new Background(Display2.getText(choiceIds[0]), -1, display, -1));
                if (itemPrices != null) {
                    for (int i = 0; i < 8; ++i) {
                        if (choiceIds[0] != achievementIds[i]) continue;
                        display.addItem(new Background(null, itemPrices[i], display, -1));
                    }
                }
                break;
            }
            case 48: {
                display.setItemAttribute(1, 0);
                display.setItemAttribute(13, 16);
                // Menu 48 takes a different layout for each gameMode 0 to 3; mode 0 is handled
                // separately and then also passes the later if-else chain, which has no mode-0
                // branch.
                if (GameCanvas.gameMode == 0) {
                    display.setTitle(Display2.getText(40), -1, 1);
                    display.setSoftKey(0, Display2.getText(14), 0, 49, true);
                    display.setSoftKey(1, Display2.getText(13), 0, 45, true);
                    // The counters are shifted right before display, 19 bits for bestStartX and
                    // maxBound and 8 bits for thirdResource; for example a bestStartX of 1 << 20
                    // shows as 2.
                    display.addItem(new Background(" " + (GameCanvas.bestStartX >> 19), 143, display, -1));
                    display.addItem(new Background(" " + (GameCanvas.maxBound >> 19), 144, display, -1));
                    // The third counter is shown in mode 0 only when cursorCount is above 1.
                    if (cursorCount > 1) {
                        display.addItem(new Background(" " + (GameCanvas.thirdResource >> 8), 146, display, -1));
                    }
                }
                if (GameCanvas.gameMode == 1) {
                    // difficulty2 * 75 / 3 equals difficulty2 * 25, so score becomes a level
                    // within its difficulty; for example score 27 at difficulty2 1 gives 2.
                    int level = score - GameCanvas.difficulty2 * 75 / 3;
                    // Without actionDone the number shown is one higher, so the example above
                    // would show 3.
                    if (!actionDone) {
                        ++level;
                    }
                    display.setTitle(Display2.formatText(36, new String[]{"" + level}), -1, 1);
                    display.setSoftKey(0, Display2.getText(13), 0, 45, true);
                    display.addItem(new Background(Display2.getText(actionDone ? 76 : 77), -1, display, -1));
                    // Each progress line appears only when its target is above zero and reads as
                    // current/target.
                    if (maxStatA > 0) {
                        display.addItem(new Background(" " + (GameCanvas.bestStartX >> 19) + "/" + maxStatA, 143, display, -1));
                    }
                    if (blueKeys > 0) {
                        display.addItem(new Background(" " + (GameCanvas.maxBound >> 19) + "/" + blueKeys, 144, display, -1));
                    }
                    if (greenKeys > 0) {
                        display.addItem(new Background(" " + (GameCanvas.thirdResource >> 8) + "/" + greenKeys, 146, display, -1));
                    }
                    if (boostTimer2 > 0) {
                        display.addItem(new Background(" " + dragDy + "/" + boostTimer2, 142, display, -1));
                    }
                    if (bonusTimer > 0) {
                        display.addItem(new Background(" " + coinValue + "/" + bonusTimer, 145, display, -1));
                    }
                } else if (GameCanvas.gameMode == 2) {
                    display.setTitle(Display2.getText(43), -1, 1);
                    display.setSoftKey(0, Display2.getText(13), 0, 45, true);
                    // The text choice and the sound played after layout both depend on whether
                    // bestPending is above zero.
                    display.addItem(new Background(Display2.getText(bestPending > 0 ? 76 : 77), -1, display, -1));
                    display.addItem(new Background(Display2.formatText(56, new String[]{"" + bestPending}), -1, display, -1));
                    display.addItem(new Background(Display2.formatText(58, new String[]{"" + accumulated}), -1, display, -1));
                    if (hasNote) {
                        display.setItemAttribute(9, 47);
                        display.addItem(new Background(Display2.getText(59), -1, display, -1));
                    }
                } else if (GameCanvas.gameMode == 3) {
                    display.setTitle(Display2.getText(44), -1, 1);
                    display.setSoftKey(0, Display2.getText(14), 0, 49, true);
                    display.setSoftKey(1, Display2.getText(15), 0, 45, true);
                    display.addItem(new Background(" " + (GameCanvas.bestStartX >> 19), 143, display, -1));
                    display.addItem(new Background(" " + (GameCanvas.maxBound >> 19), 144, display, -1));
                    display.addItem(new Background(" " + (GameCanvas.thirdResource >> 8), 146, display, -1));
                }
                // The three note flags are consumed once: each adds its line and is cleared, so a
                // later rebuild of menu 48 does not repeat it.
                if (GameCanvas.gameMode != 0) {
                    display.setItemAttribute(9, 47);
                    if (backlightOn) {
                        // In mode 3 the note line has only the text; the other modes prefix the
                        // matching counter.
                        display.addItem(new Background((gameMode != 3 ? GameCanvas.idleTime + " " : "") + Display2.getText(59), 143, display, -1));
                        backlightOn = false;
                    }
                    if (dirtyB) {
                        display.addItem(new Background((gameMode != 3 ? GameCanvas.labelB + " " : "") + Display2.getText(59), 144, display, -1));
                        dirtyB = false;
                    }
                    if (autoRepeat) {
                        display.addItem(new Background((gameMode != 3 ? GameCanvas.combo2 + " " : "") + Display2.getText(59), 146, display, -1));
                        autoRepeat = false;
                    }
                    break;
                }
                break;
            }
            case 50: {
                display.setTitle(Display2.getText(40), -1, 1);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(6), 0, 29, true);
                display.setItemAttribute(5, 256);
                display.addItem(new Background(Display2.getText(64), -1, display, 25));
                display.addItem(new Background(Display2.getText(65), -1, display, 25));
                display.addItem(new Background(Display2.getText(66), -1, display, 25));
                display.addItem(new Background(Display2.getText(67), -1, display, 25));
                display.addItem(new Background(Display2.getText(68), -1, display, 25));
                display.addItem(new Background(Display2.getText(69), -1, display, 25));
                // The earlier selection is restored only when cameraX is a valid index among the
                // six entries.
                if (cameraX > -1 && cameraX < 6) {
                    display.setSelectedIndex(cameraX);
                }
                display.setAttribute(5, 128);
                break;
            }
            case 51: {
                display.setTitle(Display2.getText(51), -1, 1);
                display.setSoftKey(0, Display2.getText(4), 0, -2, true);
                display.setSoftKey(1, Display2.getText(6), 0, 29, true);
                display.setItemAttribute(5, 256);
                display.addItem(new Background(Display2.getText(48), -1, display, 31));
                // The entries for difficulties 1 and 2 get 153 as their second argument until
                // colorIndex is above 0 and above 1 respectively.
                display.addItem(new Background(Display2.getText(49), colorIndex > 0 ? -1 : 153, display, 32));
                display.addItem(new Background(Display2.getText(50), colorIndex > 1 ? -1 : 153, display, 33));
                // Every entry past colorIndex is disabled; for example colorIndex 0 disables
                // indices 1 and 2 and leaves only the first selectable.
                for (int i = colorIndex + 1; i < display.getItemCount(); ++i) {
                    display.getItem(i).enabled = false;
                }
                display.setAttribute(5, 128);
                break;
            }
        }
        // In screenState 4 a list taller than the same 75 percent cap keeps that cap as attribute
        // 12; a shorter list gets attribute 3 set to 32 instead.
        if (screenState == 4) {
            int height = display.getContentHeight();
            if (height > (Display2.screenHeight - Display2.getBarHeight()) * 75 / 100) {
                display.setAttribute(12, (Display2.screenHeight - Display2.getBarHeight()) * 75 / 100);
            } else {
                display.setAttribute(3, 32);
            }
        }
        // activeMenu is pointed at the rebuilt Level before layout and before Display2 is switched
        // to mode 2 and refreshed.
        display.setAttribute(2, 0);
        activeMenu = display;
        display.layout();
        Display2.setMode(2);
        Display2.refresh();
        // Sound for menu 48 is played only after the screen is refreshed, only in modes 1 and 2,
        // and only when sound is on; 41 plays for a success and 40 otherwise.
        if (display.id == 48) {
            if (gameMode == 1 && Display2.isSoundOn()) {
                Display2.playSound(actionDone ? 41 : 40, 1);
            }
            if (gameMode == 2 && Display2.isSoundOn()) {
                Display2.playSound(bestPending > 0 ? 41 : 40, 1);
            }
        }
        // tickCount is updated last, so during the whole build it still held the previous menu's
        // id, which menus 20, 23 and 27 test.
        tickCount = activeMenu.id;
    }

    /**
     * When null, menu 24 leaves out its sound toggle entry.
     */
    private static int[] commandIds;
    private Level activeMenu; // Currently active menu
    private Level display;
    private int screenState;
    /**
     * Holds the id of the most recently built menu, read at the start of the next build.
     */
    private static int tickCount;
    private static int lastKeyCode;
    private static byte phase;
    /**
     * Offset from score to the list index of the expanded level group in menu 18; a build that
     * expands no group leaves the value from an earlier build.
     */
    private static int listOffset;
    /**
     * Index into achievementFlags, achievementIds and costs for menu 10.
     */
    private static byte mode;
    private int animFrame;
    private byte animDirection;
    private int counter;

    private static Image[] images;
    private static String[] adDescriptions;
    private static String[] adLinks;
    private static boolean adLoaded;

    private static int animDelay;
    private static int cameraY2;

    private static int cursorCount;

    private static int[] choiceIds;

    private static int bestStartX;
    private static int maxBound;
    private static int thirdResource;
    private static int dragDy;
    private static int coinValue;
    private static int idleTime;
    private static int labelB;
    private static int combo2;

    private static int highScore;

    /**
     * Per-achievement flags; 127 is the value menus 10 and 34 compare against to decide whether an
     * achievement is already unlocked.
     */
    private static byte[] achievementFlags;
    private static short[] achievementIds;
    private static int[] itemPrices;
    private static short[] costs;
    /**
     * Remembered selection for menu 50, reset to 0 whenever menu 29 is built.
     */
    private static int cameraX;
    private static int gameMode;

    /**
     * Difficulty index 0, 1 or 2, derived in menu 29 as alphaIndex / 25 and used to pick the level
     * range in menu 18 and the texts in menu 34.
     */
    private static byte difficulty2;
    /**
     * Highest reachable level; -1 hides the entries that need progress in menus 19 and 29.
     */
    private static byte alphaIndex;
    private static byte colorIndex;
    /**
     * Current level number across all difficulties, copied from alphaIndex when menu 29 is built.
     */
    private static byte score;
    private static int accumulated;
    private static int bestPending;

    private static int maxStatA;
    private static int blueKeys;
    private static int greenKeys;
    private static int boostTimer2;
    private static int bonusTimer;

    private static boolean actionDone;
    private static boolean hasNote;
    /**
     * These three flags each queue one note line for the next build of menu 48, which clears them.
     */
    private static boolean backlightOn;
    private static boolean dirtyB;
    private static boolean autoRepeat;

    /**
     * Set to 17 each time menu 24 is built.
     */
    private static int nextPageId;
}
