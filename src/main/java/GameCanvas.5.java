/*
 * Drives the per-frame logic of a J2ME game: update advances menus, player input, an automatic
 * camera path, a launch sequence, random background spawns and boost timing, all measured in the
 * frame time that Display2 supplies. Almost all state is held in static fields, so every frame
 * reads and writes the same shared values. Countdown timers such as fireCooldown, cursorX and
 * cursorY keep their running totals between calls. When a menu is open, only the menu, effects and
 * enemies advance. While gameplay runs unpaused, the order is input and camera, then car physics,
 * then spawning, then effect and enemy updates, then boost and queued-menu handling.
 */
import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

	private static final boolean soundEnabled;
	private static int[] itemIds;
	private Level activeMenu;
	private Level secondaryMenu;
	private int screenState;
	private static int globalCounter;
	private static byte selectedOption;
	private static int delayValue;
	private static byte subState;
	private static final byte[] comboKeys;
	private int animFrame;
	private static final int BASE_STEP;
	private static int[] commandIds;
	private static final int[] colorTable;
	private boolean paused2;
	private static int frameIndex;
	private static String[] messages;
	private static int stageIndex;
	private static int optionIndex;
	private static int[] bonuses;
	private static int comboB;
	private static int[] posX;
	private static int[] posY;
	private static int[] angle;
	private static int[] carScreenX;
	private static int[] baseX;
	private static int[] baseY;
	private static int[] aimX;
	private static int[] aimY;
	/**
	 * Key-repeat accumulator shared by every held-key adjustment in update: a change fires each
	 * time it reaches 230, and it resets to 0 when no handled key is down.
	 */
	private static int fireCooldown;
	private static int cursorIndex;
	private static int accelRate;
	private static int boardH;
	private static int bounceFactor;
	private static int baseTicks;
	private static int scrollX;
	private static int scrollY;
	/**
	 * While true, manual adjustment and the automatic camera path are skipped; update sets it when
	 * it opens menu 44 and never clears it.
	 */
	private static boolean dirty;
	private static int countdown;
	private static int[] choiceIds;
	/**
	 * Running total of scaled step time; the spawn-column drift is measured from lastSpawnDistance
	 * against it.
	 */
	private static int fadeTarget;
	private static int combo;
	private static boolean fastForward;
	/**
	 * Zero skips the launch sequence; 1 to 4 are its phases, advanced in update.
	 */
	private static int comboBest;
	private static int pageCount;
	private static int[] carStatus;
	private static boolean secondCarActive;
	private static int[] bonusC;
	private static boolean boosting;
	private static int gameMode;
	private static int cameraZoom;
	private static int boostTimer;
	private static byte difficulty3;
	private static byte alphaIndex;
	private static byte fontIndex;
	private static boolean autoPilot;
	private static int[] waypoints;
	private static int nextRed;
	private static int lastSpawnDistance;
	private static int bonus;
	private static boolean achievementGiven;
	private static int pendingState;
	private static int nextState;
	private static int fadeDuration;
	private static boolean finished;
	private static int holdTicks;
	private static int cameraX2;
	private static int cameraY;
	/**
	 * Countdown to the next round of spawn rolls, reloaded with 300.
	 */
	private static int cursorX;
	/**
	 * Countdown that reloads at 100 and raises testStep for updateEnemies.
	 */
	private static int cursorY;
	private static int enemyCooldown;
	private static int bomberCount;

 // Advances the game by one frame: menus, input, camera, effect spawning and timers.
 public final int update(int incomingMSPTicks) {
  
  // incomingMSPTicks is never read; every timer here uses Display2.frameTime or a step derived
  // from it. When nextState is 2 and either a menu is open or state 4 is showing, pendingState
  // gathers frame time, and once it totals 600 nextState drops to 0.
  if (((activeMenu==null) &&(screenState!=4)) ||
   (nextState!=2)) 
  {
  } else
  {
   pendingState += Display2.frameTime;
   if (pendingState >= 600) { nextState = 0; }
  }
		
		
  if (activeMenu != null) {

   // The menu is handled first, and gameplay input is not read at all while it is open.
   activeMenu.process();
   activeMenu.animate();

   if (screenState == 4) {
    updateEffects(Display2.frameTime);

    // Effects and enemies keep moving behind the menu using unscaled frame time. The leftover is
    // dropped on reload: with frameTime 30 the count goes 100, 70, 40, 10, -20, so testStep is
    // true on every fourth frame.
    cursorY -= Display2.frameTime;
    boolean testStep=false;
    if (cursorY <= 0)
    {
     cursorY = 100;
     testStep=true;
    }
    updateEnemies(Display2.frameTime, testStep);
   }

  } else {
			
   // State 2 does no work in this method.
   if (screenState == 2) 
   {
    return 0; 
   }
			
   if (screenState == 4) {
    GameCanvas gc=this;
    int step = Display2.frameTime;
				// Fast-forward quadruples the step, so 25 becomes 100, and every timer below,
				// fadeTarget included, advances by the scaled value.
				if (fastForward) { step <<= 2; }
				
				fadeTarget+=step;
				
    // updateState runs while car 0 has status 2 and the level is not finished; in gameMode 2 it
    // also waits until fontIndex reaches 2.
    if ((carStatus[0] == 2) && (!finished) && ((gameMode != 2) || (fontIndex >= 2))) {

     updateState();
    }
    // Pausing opens menu 24 and clears input so a held key does not act on that menu; the rest of
    // the frame, spawning and timers included, is skipped.
    if (gc.paused2) {
     gc.buildMenu(24);
     Display2.resetInput();
    } else {
					
     // Manual adjustment of bonuses[0] happens only with cameraZoom 0, no autopilot and no pending
     // menu, and only when cursorIndex is 1.
     if ((cameraZoom == 0) && (!autoPilot) && (!dirty))
     {
      if (Display2.isKeyDown(3))
	  {
       if (cursorIndex == 1) 
	   {
        // A held key applies one change per 230 units of accumulated step: with step 50, the fifth
        // frame reaches 250 and fires. Each change moves bonuses[0] by 1600, clamps it to
        // 46336..66560, then runs resetSpriteData.
        if ((fireCooldown += step) >= 230)
		{
         fireCooldown = 0;
         bonuses[0] -= 1600;
         if (bonuses[0] < 46336) 
		 {
          bonuses[0] = 46336;
         }
         resetSpriteData();
        }
       }
      }
	  
      else if (Display2.isKeyDown(4))
	  {
       if (cursorIndex == 1) 
	   {
        if ((fireCooldown += step) >= 230) 
		{
         fireCooldown = 0;
         bonuses[0] += 1600;
         if (bonuses[0] > 66560) 
		 {
          bonuses[0] = 66560;
         }
         resetSpriteData();
        }
       }
      } else 
	  {
       // Releasing both keys resets the repeat timer, so a new press always waits the full 230.
       fireCooldown = 0;
      }
	  
      // comboB mirrors bonuses[0] on every frame in this mode, even with no key down.
      comboB = bonuses[0];
     }
				
     if ((cameraZoom == 1) || (autoPilot)) 
	 {

      if ((!dirty) && (carStatus[0]==0))
	  {
       if (autoPilot) 
	   {
        boolean reachedX = false;
        boolean reachedY = false;
        
		      // Each axis gets a share of 256 in proportion to its remaining distance in units of
		      // 256, floored at 1. Distances of 30 and 10 units give speedX 192 and speedY 64, so
		      // both axes arrive together.
		      int dxUnits = Math.abs(gc.scrollX - gc.cameraX2) >> 8;
		      int dyUnits = Math.abs(gc.scrollY - gc.cameraY) >> 8;
		      if (dxUnits < 1) { dxUnits = 1; }
		      if (dyUnits < 1) { dyUnits = 1; }
		      int speedX=(dxUnits << 8)/(dxUnits+dyUnits);
		      int speedY=(dyUnits << 8)/(dxUnits+dyUnits);
		      // On the leg where holdTicks equals waypoints.length/5, speed comes instead from the
		      // raw distance shifted right by 18, so it shrinks near the target; either way it
		      // never drops below 10.
		      if (holdTicks==waypoints.length/5) 
			  {
		       speedX = Math.abs(gc.scrollX - gc.cameraX2) >> 18;
		       speedY = Math.abs(gc.scrollY - gc.cameraY) >> 18;
		      }
		      if (speedX < 10) { speedX = 10; }
		      if (speedY < 10) { speedY = 10; }
        if (gc.scrollX < gc.cameraX2) 
		{
         // Movement per frame is step*350*speed, for example 20*350*192 = 1,344,000; an overshoot
         // snaps to the target and marks that axis reached.
         if ((gc.scrollX += step * 350 * speedX) >= gc.cameraX2) 
		 {
          gc.scrollX = gc.cameraX2;
          reachedX = true;
         }
        } else if (gc.scrollX > gc.cameraX2) 
		{
         if ((gc.scrollX -= step * 350 * speedX) <= gc.cameraX2) 
		 {
          gc.scrollX = gc.cameraX2;
          reachedX = true;
         }
        } else
		{
         reachedX = true;
        }
        if (gc.scrollY < gc.cameraY) 
		{
         if ((gc.scrollY += step * 350 * speedY) >= gc.cameraY) 
		 {
          gc.scrollY = gc.cameraY;
          reachedY = true;
         }
         // When moving in the increasing direction, scrollY is also capped at baseTicks, which
         // counts as arrival even if cameraY lies beyond it.
         if (gc.scrollY > baseTicks) 
		 {
          gc.scrollY = baseTicks;
          reachedY = true;
         }
        } else if (gc.scrollY > gc.cameraY)
		{
         if ((gc.scrollY -= step * 350 * speedY) <= gc.cameraY) 
		 {
          gc.scrollY = gc.cameraY;
          reachedY = true;
         }
        } else 
		{
         reachedY = true;
        }
        if ((reachedX) && (reachedY))
		{
         // The next path point is taken only once both axes have arrived.
         advancePath();
        }
       } 
	   
	   else if (gc.cameraZoom == 1) 
	   {
        if (Display2.isKeyDown(3))
		{
         if ((fireCooldown += step) >= 230) 
		 {
          fireCooldown = 0;
          // Keys 3 and 4 move carScreenX[0] by 800 per repeat, within 10240..17920.
          carScreenX[0] -= 800;
          if (carScreenX[0] < 10240) 
		  {
           carScreenX[0] = 10240;
          }
         }
        } else if (Display2.isKeyDown(4))
		{
         if ((fireCooldown += step) >= 230) 
		 {
          fireCooldown = 0;
          carScreenX[0] += 800;
          if (carScreenX[0] > 17920) 
		  {
           carScreenX[0] = 17920;
          }
         }
						
        } 
		else if (Display2.isKeyDown(1)) 
		{
         if ((fireCooldown += step) >= 230) 
		 {
          boolean b = false;
          if (angle[0] >= 69120) { b = true; }
          fireCooldown = 0;
          // An angle that starts at or above 69120 may not be lowered past it: 70000 minus 2400
          // gives 67600, which snaps back to 69120.
          angle[0] -= 2400;
						angle[0] = wrapAngle(angle[0]);
          if ((b) && (angle[0] < 69120)) {
           angle[0] = 69120;
          }
         }
        } else if (Display2.isKeyDown(2)) 
		{
         if ((fireCooldown += step) >= 230) 
		 {
          boolean b = false;
          // The same stop applies on the other side: an angle at or below 23040 cannot be raised
          // past 23040.
          if (angle[0] <= 23040) { b = true; }
          fireCooldown = 0;
          angle[0] += 2400;
						angle[0] = wrapAngle(angle[0]);
          if ((b) && (angle[0] > 23040)) {
           angle[0] = 23040;
          }
         }
        } else
		{
         fireCooldown = 0;
        }
        // baseX and baseY keep the chosen angle and value; aimX and aimY are rederived from both
        // on every frame of this mode, even without input.
        baseX[0] = angle[0];
        baseY[0] = carScreenX[0];
        aimX[0] = checkedSinScale(angle[0], carScreenX[0]);
        aimY[0] = sinScale(angle[0], carScreenX[0]);
       }
      }

      if (carStatus[0]==1) 
	  {
       // Physics steps only cars whose status is 1; car 1 also needs secondCarActive.
       stepCarPhysics(0, step);
      }
      if (carStatus[1]==1) 
	  {
       if (secondCarActive) { stepCarPhysics(1, step); }
      }
					
	  if (comboBest > 0)
	  {
	   if (comboBest < 4)
	   {
       int frame = 0;

       // The frame index is combo*(frames-1)/pageCount, where frames is
       // Display2.getFrameCount(fadeDuration). With 10 frames and pageCount 400, combo 355 gives 7
       // and combo 356 gives 8, which exceeds frames-3. In phase 1 that moves to phase 2 and sets
       // both cars to status 1, so their physics starts next frame.
       if ((frame = ((combo += step) * (Display2.getFrameCount(fadeDuration) - 1)) / pageCount) >
			(Display2.getFrameCount(fadeDuration) - (2 + 1))) 
					{
	    if (comboBest==1) 
	    { 
		  comboBest = 2; 
		  carStatus[0] = 1; 
		  carStatus[1] = 1;
	    }
	   }
       else if (frame > (Display2.getFrameCount(fadeDuration) - 2)) 
	   {
	    if (comboBest == 1) 
	    {
	    }
	   }
	   
	   // Past the last frame, phase 2 picks fadeDuration 570 when angle[0] lies in 66560..84480
	   // and 565 otherwise, sets pageCount to 400, restarts combo and enters phase 3; phase 3
	   // ending moves to phase 4. A step that passes the last frame in the same call as the phase
	   // 1 change goes straight from phase 2 to 3.
	   if ((frame > (Display2.getFrameCount(fadeDuration) - 1)) &&
			(comboBest > 1))
	   {
	    if (comboBest == 2) 
	    {
		if ((angle[0] >= 66560) && (angle[0] <= 84480))
		{
		 fadeDuration = 570;
		}
		else { fadeDuration=565; }
		pageCount = 400;
        combo = 0;
        comboBest = 3;
	    }
	    
	    else { comboBest = 4; }
	   }

       // In phase 4, combo is held at pageCount, so the index stays on the last frame.
       if ((combo > pageCount) && (comboBest == 4))
	   {
        combo = pageCount;
       }
      }
     }
     }

     // spawnCol is roughly (bonus - scrollX)/bounceFactor, drifting left by one column per 50
     // units of fadeTarget since lastSpawnDistance.
     nextRed+=step;
     int scrollCol = -(scrollX/bounceFactor);
			
     int spawnCol = (scrollCol - ((fadeTarget - lastSpawnDistance)/50))+(bonus/bounceFactor);
     // Once at least 15000 units have passed and that column lies more than 37 past either screen
     // edge, bonus is set 1.25*accelRate beyond scrollX and the drift restarts from the current
     // fadeTarget.
     if ((nextRed >= 15000) && ((spawnCol < -37) || (spawnCol > (Display2.screenWidth+37))))
	 {
      lastSpawnDistance = fadeTarget;
      bonus = (scrollX + accelRate + (accelRate >> 2));
      nextRed=0;
     }
				
     // Each roll Math.abs(nextRandom()%100) < p succeeds about p times in 100, and frameIndex
     // chooses which effect types are tried.
     if ((cursorX -= step) <= 0) 
	 {
      if (frameIndex == 0) 
	  {
       if (Math.abs(nextRandom() % 100) < 20)
	   {
        // nextRandom()%accelRate keeps the sign of nextRandom()'s result, since Java's remainder
        // does.
        addEffect((byte)3, (scrollX<<1) + accelRate + (nextRandom() % accelRate), 
		scrollY + (Math.abs(nextRandom() % (boardH / 2)) - boardH), 0, 15000, 0, 3);
       }
      }
					
      if (frameIndex == 3) 
	  {
       if (Math.abs(nextRandom() % 100) < 60)
	   {
        addEffect((byte)4, (scrollX<<1) + accelRate + (nextRandom() % accelRate), 
		scrollY + (Math.abs(nextRandom() % (boardH / 2)) - boardH), 0, 15000, 0, 3);
        
		  // Type 5 is tried only after a type 4 spawn, about 3 times in 100.
		  if (Math.abs(nextRandom() % 100) < 3)
		  {
         addEffect((byte)5, (scrollX) + accelRate + (nextRandom() % accelRate), 181608000,
		 nextRandom()%(-5800) - -29000, -58000 + (nextRandom()%-5800), -Math.abs(nextRandom() % 400), 4);
		  }
       }
      }
					
      if (frameIndex == 2) 
	  {
       if (Math.abs(nextRandom() % 100) < 5) 
	   {
        addEffect((byte)6, (scrollX) + accelRate + (nextRandom() % accelRate), 181608000,
			  nextRandom()%(-5800) - -29000, -58000 + (nextRandom()%-5800), -Math.abs(nextRandom() % 400), 4);
	   }
       if (Math.abs(nextRandom() % 100) < 5) 
	   {
        addEffect((byte)11, (scrollX) + accelRate + (accelRate >> 2), 
			196608000 + Math.abs(nextRandom() % (boardH >> 5)),
							 -42000 + nextRandom() % 4200, 0, 0, 2);
       }			
	  }
      
      if (frameIndex == 4) {
       if (Math.abs(nextRandom() % 100) < 4)
	   {
        addEffect((byte)9, (scrollX >> 1) - (accelRate >> 2), 
							 scrollY - (boardH >> 1) + Math.abs(nextRandom() % boardH), 
							 42000 + nextRandom() % 4200, 0, 0, 1);
       }
      }
					
      if (frameIndex == 0) { 
       if (Math.abs(nextRandom() % 100) < 2) 
	   {
        addEffect((byte)7, (scrollX >> 2) + accelRate + (accelRate >> 2),
		scrollY - boardH + (Math.abs(nextRandom() % boardH)), -7000 + nextRandom() % 700, 0, 0, 0);
       }
       
       if (Math.abs(nextRandom() % 100) < 2) 
	   {
        addEffect((byte)8, (scrollX >> 2) + accelRate + (accelRate >> 2),
		scrollY - boardH + (Math.abs(nextRandom() % boardH))
							 ,-7000 + nextRandom() % 700, 0, 0, 0);
       }
      }
						
      if (frameIndex == 1) {
       if ((Math.abs(nextRandom() % 100) < 5) 
								) {
        // bomberCount caps type 19 at ten spawns; it is never lowered in this method.
        if (bomberCount < 10) { 
     addEffect((byte)19, (scrollX) + accelRate + (accelRate >> 2) + (Math.abs(nextRandom() % (accelRate / 4))),
			 scrollY - (boardH) + (boardH >> 2) + 
		 (Math.abs(nextRandom() % (boardH))), -45000 + nextRandom() % 4500, 0, 0, 2);
         bomberCount++;
        }
       }
      }
					
      // Base types 20, 23, 26 and 29 plus a random 0..2 give types 20 to 31, capped at ten by
      // enemyCooldown.
      if ((frameIndex == 2) || (frameIndex == 4) || (frameIndex == 3) || (frameIndex == 0)) {
       int baseType = 0;
       if (frameIndex == 2) { baseType = 20; }
       if (frameIndex == 4) { baseType = 23; }
       if (frameIndex == 3) { baseType = 26; }
       if (frameIndex == 0) { baseType = 29; }
       if ((Math.abs(nextRandom() % 100) < 3)) 
	   {
        if (enemyCooldown < 10) 
		{ 
         addEffect((byte)(baseType + Math.abs(nextRandom() % 3)), (scrollX >> 2) + accelRate + (accelRate >> 2),
		 scrollY - boardH + (Math.abs(nextRandom() % boardH)), -3000 + (nextRandom() % 300), 0, 0, 0);
                    
         enemyCooldown++;
        }
       }
      }
					
      // bonusC[0] sets burst sizes: 60 gives 2, 3, 4 and 6 spawns of type 2, 15 in all, while
      // values under 10 spawn nothing. For last arguments 0 to 3, x starts from scrollX>>2,
      // scrollX>>1, scrollX and scrollX<<1.
      if (bonusC[0] > 0)
	  {
       for (int n = 0; n < bonusC[0] / 30; n++)
	   {
        addEffect((byte)2, (scrollX >> 2) + (accelRate >> 1) + nextRandom() 
							 % accelRate + (accelRate >> 1),
        (scrollY + ((nextRandom() % (boardH / 10)) - (boardH / 2))), -6250, 12500, 0, 0);
       }
       for (int n = 0; n < bonusC[0] / 20; n++)
	   {
        addEffect((byte)2, (scrollX >> 1) + (accelRate >> 1) + nextRandom() % accelRate + (accelRate >> 1), 
      (scrollY + ((nextRandom() % (boardH / 10)) - (boardH / 2))), -12500, 25000, 0, 1);
       }
       for (int n = 0; n < bonusC[0] / 15; n++)
	   {
        addEffect((byte)2, scrollX + (accelRate >> 1) + nextRandom() % accelRate + (accelRate >> 1), 
      (scrollY + ((nextRandom() % (boardH / 10)) - (boardH / 3))), -25000, 50000, 0, 2);
       }
       for (int n = 0; n < bonusC[0] / 10; n++)
	   {
        addEffect((byte)2, (scrollX << 1) + (accelRate >> 1) + nextRandom() % accelRate + (accelRate >> 1), 
      (scrollY + ((nextRandom() % (boardH / 10)) - (boardH / 3))), -50000, 100000, 0, 3);
       }
      }

      // The countdown reloads to a flat 300, so any overshoot is dropped.
      cursorX = 300;
     }
     // Effects and enemies advance here with the scaled step.
     updateEffects(step);
				
     cursorY -= step;
     boolean testStep=false;
     if (cursorY <= 0)
     {
      cursorY = 100;
      testStep = true;
     }
     updateEnemies(step, testStep);
				
     // In cameraZoom 1 the boost timer counts up and ends at 400; otherwise it counts down and
     // ends at 0.
     if (boosting) 
	 {
      if (cameraZoom == 1)
	  {
       if ((boostTimer += step) >= 400)
	   {
        boosting = false;
        boostTimer = 400;
								
		// achievementGiven lets split 116 be recorded at most once, when a boost completes in
		// gameMode 1 with difficulty3 and alphaIndex both 3.
		if (gameMode==1) { 
		if ((difficulty3==3) && (alphaIndex==3)) 
		{
		 if (achievementGiven==false) 
		 { 
		  recordSplit(116);
		  achievementGiven=true;
		 }
		}
	   }
       }
      } else {
       if ((boostTimer -= step) <= 0) {
        boosting = false;
        boostTimer = 0;
       }
      }
     }	
	
	      // While countdown is positive, menu 44 opens, dirty blocks another opening, and
	      // choiceIds shifts left by one, so it needs at least five entries.
	      if ((dirty==false)&&(countdown>0)) { GameCanvas gc2=gc;
	
	       gc2.buildMenu(44);
		   dirty = true;
		   for (int slot = 0; slot < 4; slot++) { choiceIds[slot] = choiceIds[slot + 1];}
		   countdown--;

	      }
    }
    return 0;
   }
  }
  return 0;
 }

}
