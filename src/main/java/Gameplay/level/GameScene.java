/*
 * Runs one level of a vertically scrolling shooter: the scene loads the level's background, sprite
 * sets and HUD, turns the entities registered through addEntity into a timed spawn schedule, and
 * then drives each frame through update and paint. update advances the level clock, spawns the
 * schedule entries whose time has passed, moves and collides entities, bullets, enemy shots and
 * pickups, and detects the end of the level. Shots, obstacles, pickups and effect slots are
 * static, so other classes can reach them between frames. The expected call order is constructor,
 * addEntity for each entity, loadResources, then update and paint per frame, and finally
 * releaseResources.
 */
package Gameplay.level;

import Gameplay.MainCanvas;
import app.ui.Command;
import app.ui.Dialog;
import app.ui.Panel;
import engine.Background;
import res.SheetLoader;
import anim.Sprite;
import gfx.GraphicsUtil;
import gfx.TileSheet;
import gfx.Timer;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Panel subclass that owns one level; the static instance field lets other code reach the live
 * scene, and it is cleared again in releaseResources.
 */
public final class GameScene extends Panel {

    /**
     * Registered entity templates; each may chain further instances through next, and resetLevel
     * resets every member of each chain.
     */
    private Vector entities;
    /**
     * Entities spawned from the schedule and not yet removed; update prunes it, paint draws it
     * back to front, and player bullets are tested against it.
     */
    private static Vector activeEntities = new Vector();
    /**
     * Nothing in this class adds enemy shots; they are only updated, pruned, painted and cleared
     * here.
     */
    public static Vector enemyShots = new Vector();
    /**
     * Player bullets are updated and collided in checkCollisions; the vector is emptied on reset
     * and release.
     */
    public static Vector playerBullets = new Vector();
    /**
     * Shots that player bullets can destroy; finished ones are dropped during the bullet scan in
     * checkCollisions.
     */
    public static Vector shootableShots = new Vector();
    /**
     * Holds the parts of spawned entities whose effect is set, so checkCollisions can test player
     * bullets against them.
     */
    public static Vector obstacles = new Vector();
    /**
     * Pickups are collected on contact with the player, which adds their value to the score.
     */
    public static Vector pickups = new Vector();
    
    /**
     * Divides raw spawn times in computeSpawnTimes, so a larger value packs spawns closer
     * together: raw time 10 becomes 500 at 8 and 285 at 14. It is also copied into every entity's
     * difficulty.
     */
    private int spawnInterval = 10;
    /**
     * Stays true until loadResources finishes; pointer input is ignored until then.
     */
    private boolean loading = true;
    
    /**
     * Background scroll rate per second of level time; level 4 raises it to 120 in resetLevel.
     */
    private int scrollSpeed = 40;
    /**
     * Stays in the range -1008 to -1 because of the modulo in update: speed 40 at 30000 ms gives
     * 1200 % 1008 = 192, so -816.
     */
    private int backgroundOffset;
    /**
     * Clock value at which level time is zero; elapsedTime is currentTime minus this value.
     */
    private int startTime = 0;
    static TileSheet spriteSheet;
    /**
     * Ten times the total health of all scheduled spawns; update hands one eighth of it to each
     * entity picked to drop a reward.
     */
    public static int totalSpawnPower;
    /**
     * Sum of maxHealth over every schedule entry, counting each copy; boss health is derived from
     * it.
     */
    private int totalSpawnHealth;
    /**
     * Cached text of the score, rebuilt in paint only when the score changes.
     */
    private String scoreText = "0";

    /**
     * Level time in milliseconds, as getHudTexts divides it by 1000 to get seconds.
     */
    public static int elapsedTime;
    /**
     * Level time at the start of the current frame, used to spot long frames.
     */
    private static int previousElapsedTime;
    public static int levelScore = 0;
    /**
     * Counts schedule entries in addScheduled rather than kills, so the HUD shows levelScore out
     * of the number of scheduled spawns.
     */
    private static int killCount = 0;
    public static int score = 0; 
    public static GameScene instance;
    /**
     * Set once the end of the level is detected, so the win sound and dialog fire only once.
     */
    public boolean levelCompleted;
    /**
     * Effect animations indexed by effect type 1 to 4; slot 0 stays empty because type 0 marks a
     * free effect slot.
     */
    private Sprite[] animations;
    private boolean running;
    private boolean paused = false;
    
    /**
     * Picks spawnInterval from the menu selection (0 to 3 give 8, 10, 12 and 14; other values keep
     * 10), and level 4 forces 8. The spawn counters are cleared here because addEntity adds to
     * them before loadResources runs.
     */
    public GameScene() {
    	MainCanvas.stopSound();
        loading = true;
        displayMode = defaultDisplayMode;
        instance = this;
        totalSpawnPower = 0;
        killCount = 0;
        switch ( MainCanvas.lastSelection ) {
            case 0:
                spawnInterval = 8;
                break;
            case 1:
                spawnInterval = 10;
                break;
            case 2:
                spawnInterval = 12;
                break;
            case 3:
                spawnInterval = 14;
                break;
        }
        if ( MainCanvas.currentLevel == 4 ) {
            spawnInterval = 8;
        }
    }
    
    public static GameScene getInstance() {
    	return instance;
    }

    /**
     * The order of steps matters: the entity init in resetEntities comes before computeSpawnTimes,
     * and computeSpawnTimes must run only once because it rewrites scheduledTimes in place. All
     * addEntity calls must come first, since resetEntities reads the entities vector.
     */
    public final void loadResources() {
    	super.initScreen( null, true );
    	addDecoration( new Command( this, (short) 63, 51, 1024 ) );
    	super.layoutCommands();
    	// A failed map load only prints an empty line, and loading carries on without the
    	// background.
    	try {
    		// The map file number comes from mapLevelId, so level 5 loads "/4.dmp2" and several
    		// levels share a map.
    		Background.load("/" + mapLevelId(MainCanvas.currentLevel) + ".dmp2");
        } catch (IOException e) {
        	System.out.println();
        }
        Background.setSize(MainCanvas.screenWidth, MainCanvas.screenHeight);

        Background.setMirrored( false );
        Background.setEnabled( true );
        SheetLoader.setTexture("interface.obj", "pieces.png");
        spriteSheet = SheetLoader.loadSheet("interface.obj", "pieces.png");
        MainCanvas.statusText = "inteface loaded";

        // Five slots, so that effect type bytes 1 to 4 can index the array directly.
        animations = new Sprite[5];
        Sprite.load("in_game.anm3");
        MainCanvas.statusText = "ingame loaded";
        // Each level loads its enemy set, and levels 3, 7 and 11 also load a boss set;
        // releaseResources unloads every set whether or not it was loaded.
        switch (MainCanvas.currentLevel) {
            case 0:
            case 1:
            case 2:
                Sprite.load("en_set_1.anm3");
                MainCanvas.statusText = "enemies loaded";
                break;
            case 4:
            case 10:
                Sprite.load("mini_game.anm3");
                MainCanvas.statusText = "minigame loaded";
                break;
            case 3:
            case 5:
            case 6:
                Sprite.load("en_set_2.anm3");
                MainCanvas.statusText = "enemies loaded";
                if(MainCanvas.currentLevel == 3) {
                	Sprite.load("boss_1.anm3");
                	MainCanvas.statusText = "boss loaded";
                }
                break;
            case 7:
            	Sprite.load("en_set_2.anm3");
            	MainCanvas.statusText = "enemies loaded";
            	Sprite.load("boss_2.anm3");
            	MainCanvas.statusText = "boss loaded";
                break;
            case 8:
            case 9:
            case 11:
                Sprite.load("en_set_3.anm3");
                MainCanvas.statusText = "enemies loaded";
                if(MainCanvas.currentLevel == 11) {
                	Sprite.load("boss_3.anm3");
                	MainCanvas.statusText = "boss loaded";
                }
                break;
        }
        animations[1] = Sprite.load("in_game.anm3", "explosion");
        animations[2] = Sprite.load("in_game.anm3", "big_hit");
        animations[3] = Sprite.load("in_game.anm3", "hit");
        animations[4] = Sprite.load("in_game.anm3", "big_explosion");
        if ( null != MainCanvas.playerData ) {
            MainCanvas.playerData.init();
        }
        MainCanvas.statusText = "hero inited";
        MainCanvas.statusText = "paths loaded";
        
        resetEntities();
        computeSpawnTimes();
        MainCanvas.statusText = "enemies inited";

        MainCanvas.statusText = "paths unloaded";
        // INIT GUI

        hudFrame = Sprite.load("interface.anm3", "6");
        // HUD elements sit at the bottom centre of the screen shifted by the frame's LOCATOR
        // marker, and each element's position adds its own marker offset to that point.
        final int centerX = MainCanvas.screenWidth / 2 + Sprite.getMarkerOffset( hudFrame, true, 0, "LOCATOR", true );
        
        final int centerY = MainCanvas.screenHeight + Sprite.getMarkerOffset( hudFrame, false, 0, "LOCATOR", true );
        healthPosition = new int[] { centerX + Sprite.getMarkerOffset( hudFrame, true, 0, "health", true ), centerY + Sprite.getMarkerOffset( hudFrame, false, 0, "health", true ) };
        armorPosition = new int[] { centerX + Sprite.getMarkerOffset( hudFrame, true, 0, "armor", true ), centerY + Sprite.getMarkerOffset( hudFrame, false, 0, "armor", true ) };
        weaponPosition = new int[] { centerX + Sprite.getMarkerOffset( hudFrame, true, 0, "weapon", true ), centerY + Sprite.getMarkerOffset( hudFrame, false, 0, "weapon", true ) };
        scorePosition = new int[] { centerX + Sprite.getMarkerOffset( hudFrame, true, 0, "score", true ), centerY + Sprite.getMarkerOffset( hudFrame, false, 0, "score", true ) };
        final int locatorHeight = Sprite.getFrameHeight( hudFrame );
        // Keeps the player above the HUD frame by limiting its y to the screen height minus the
        // frame height.
        MainCanvas.playerData.maxY = MainCanvas.screenHeight - locatorHeight;
        // The bars are built from the player's max health, armor and weapon level as they stand at
        // load time.
        healthBar = new Timer( 5, 11, -1, MainCanvas.playerData.maxHealth, false, (byte) 2 );
        healthBar.reset();
        armorBar = new Timer( 6, 108, 109, MainCanvas.playerData.armor, (byte) 2 );
        armorBar.reset();
        weaponBar = new Timer( 105, 107, 106, MainCanvas.playerData.weaponLevel, (byte) 2 );
        weaponBar.reset();
        // END INIT GUI

        switch (MainCanvas.currentLevel) {
            // Sets a fill colour for each level; levels not listed keep whatever value fillColor
            // already holds.
            case 0:
            case 1:
                fillColor = 3692824;
                break;
            case 2:
            case 3:
                fillColor = 7629916;
                break;
            case 4:
                fillColor = 3444871;
                break;
            case 5:
            case 6:
            case 7:
            case 9:
                fillColor = 1799318;
                break;
            case 8:
                fillColor = 15529212;
                break;
            case 10:
            case 11:
                fillColor = 13113101;
                break;
        }
        MainCanvas.statusText = "init2D complited";
        MainCanvas.loadingBar.finish();
        // Runs after the player and the bars exist, because resetLevel resets both.
        resetLevel();
        loading = false;
        running = true;
        
        // Reads the clock again so that the first update measures time from the end of loading.
        MainCanvas.currentTime = MainCanvas.getTime();
    }

    /**
     * Restarts the level either from the last checkpoint or from the beginning, then resets the
     * player, the shared vectors and every entity chain.
     */
    public final void resetLevel() {
        levelCompleted = false;

        if ( hasCheckpoint && checkpointTime != -1 ) {
            // Moving startTime back makes elapsedTime equal checkpointTime at once: with
            // checkpointTime 29000 and a clock of 100000, startTime is 71000. spawnIndex returns
            // to the checkpoint entity, so it spawns again.
            final int jumpTime = checkpointTime;
            startTime = MainCanvas.currentTime - jumpTime;
            spawnIndex = checkpointSpawnIndex;
            score = checkpointScore;
            levelScore = checkpointLevelScore;
        } else {
            
            // A fresh start takes a new clock reading so that level time begins at zero.
            MainCanvas.currentTime = MainCanvas.getTime();
            startTime = MainCanvas.currentTime;
            spawnIndex = 0;
            score = 0;
            levelScore = 0;
            spawnedCount = 0;
            hasCheckpoint = false;
        }
        elapsedTime = MainCanvas.currentTime - startTime;
        MainCanvas.playerData.reset();

        // The two minigame levels start unarmed and not controllable, with fixed stats; every
        // other level uses the normal armed ship.
        if ( MainCanvas.currentLevel == 4 ) {
            MainCanvas.playerData.setArmed( false );
            MainCanvas.playerData.setHealth( 20 );
            MainCanvas.playerData.setSubtype( (byte) 2 );
            MainCanvas.playerData.setControllable( false );
            scrollSpeed = 120;
        } else if ( MainCanvas.currentLevel == 10 ) {
            MainCanvas.playerData.setArmed( false );
            MainCanvas.playerData.setSubtype( (byte) 3 );
            MainCanvas.playerData.setWeaponLevel( 8 );
            MainCanvas.playerData.setArmor( 12 );
            MainCanvas.playerData.setHealth( 5 );
            MainCanvas.playerData.setControllable( false );
        } else {
            MainCanvas.playerData.setSubtype( (byte) 1 );
            MainCanvas.playerData.setArmed( true );
        }
        // The shared vectors are static, so they are emptied here to stop shots or entities
        // carrying over from the previous attempt.
        enemyShots.removeAllElements();
        shootableShots.removeAllElements();
        playerBullets.removeAllElements();
        activeEntities.removeAllElements();
        obstacles.removeAllElements();
        pickups.removeAllElements();
        for ( int i = 0; i < entities.size(); ++i ) {
            Entity e = (Entity) entities.elementAt( i );
            while ( null != e ) {
                e.reset();
                e = e.next;
            }
        }
        // After a reset only five effect slots exist, as queueEffect and paint both loop over
        // effectTypes.length.
        effectTypes = new byte[ 5 ];
        healthBar.reset();
        armorBar.reset();
    }

    /**
     * paused is copied from pendingPause at the end of every update, so it stays true only for the
     * frame after a request.
     */
    public final boolean isPlaying() {
        return !paused;
    }

    // a pause asked for while the level loads waits for the end of a frame
    public final boolean canPause() {
        return loading;
    }

    /**
     * Builds the three result lines; seconds are padded to two digits, so 125000 ms reads 2:05.
     */
    public static String[] getHudTexts() {
        int timeInSeconds = elapsedTime / 1000;
        int minutes = timeInSeconds / 60;
        int seconds = timeInSeconds % 60;
        String strSeconds = "" + seconds;
        if ( strSeconds.length() == 1 ) {
            strSeconds = "0" + strSeconds;
        }
        return new String[] {
            GraphicsUtil.getString( 116 ) + ":" + "}}" + levelScore + "/" + killCount,
            GraphicsUtil.getString( 117 ) + ":" + "}}" + minutes + ":" + strSeconds,
            GraphicsUtil.getString( 118 ) + ":" + "}}" + score
        };
    }

    /**
     * Unloads every sprite set and empties the static vectors, because statics outlive the scene;
     * instance and animations are cleared so nothing keeps the level's data reachable.
     */
    public final void releaseResources() {
        Background.unload();
        LevelCache.clear();
        Sprite.unload("in_game.anm3");
        Sprite.unload("en_set_1.anm3");
        Sprite.unload("en_set_2.anm3");
        Sprite.unload("boss_1.anm3");
        Sprite.unload("boss_2.anm3");
        Sprite.unload("en_set_3.anm3");
        Sprite.unload("boss_3.anm3");
        Sprite.unload("mini_game.anm3");
        SheetLoader.unloadTexture("interface.obj", "pieces.png");
        spriteSheet = null;
        for ( int i = 0; ( null != entities && i < entities.size() ); i++ ) {
            Entity e = (Entity) entities.elementAt( i );
            if ( null != e ) {
                e.release();
            }
        }
        if ( null != taggedEntities ) {
            taggedEntities.removeAllElements();
        }
        entities.removeAllElements();
        enemyShots.removeAllElements();
        shootableShots.removeAllElements();
        playerBullets.removeAllElements();
        activeEntities.removeAllElements();
        obstacles.removeAllElements();
        pickups.removeAllElements();
        instance = null;
        animations = null;
        
        MainCanvas.loadWinAssets();
        System.gc();
        super.releaseResources();
    }

    /**
     * Parallel arrays of effect slots, where type 0 marks a free slot; paint plays each effect and
     * frees its slot.
     */
    private static byte[] effectTypes = new byte[10];
    private static int[] effectStartTimes = new int[10];
    private static int[] effectX = new int[10];
    private static int[] effectY = new int[10];
    /**
     * Written by paint: false while any effect slot was drawn in the last frame, which holds back
     * level completion.
     */
    private boolean effectsDone = true;
    /**
     * Puts the effect in the first free slot, starting it at the current level time. When every
     * slot is busy, type 4 takes over slot 0 and any other type is dropped.
     */
    public static void queueEffect( byte effectType, int x, int y ) {
        for ( int i = 0; i < effectTypes.length; ++i ) {
            if ( 0 == effectTypes[i] ) {
                effectTypes[i] = effectType;
                effectStartTimes[i] = elapsedTime;
                effectX[i] = x;
                effectY[i] = y;
                return;
            }
        }
        // a big effect replaces the first slot when all slots are busy
        if ( effectType == 4 ) {
            effectTypes[0] = effectType;
            effectStartTimes[0] = elapsedTime;
            effectX[0] = x;
            effectY[0] = y;
        }
    }

    /**
     * Maps a level index to its map file number; levels 0 and 3 share map 1, levels 5 and 7 share
     * map 4, and level 10 or any unknown level falls back to 1.
     */
    public static int mapLevelId( int level ) {
        if ( 0 == level ) {
            return 1;
        }
        if ( 1 == level ) {
            return 2;
        }
        if ( 2 == level ) {
            return 3;
        }
        if ( 3 == level ) {
            return 1;
        }
        if ( 4 == level ) {
            return 5;
        }
        if ( 5 == level ) {
            return 4;
        }
        if ( 6 == level ) {
            return 6;
        }
        if ( 7 == level ) {
            return 4;
        }
        if ( 8 == level ) {
            return 7;
        }
        if ( 9 == level ) {
            return 8;
        }
        if ( 11 == level ) {
            return 9;
        }
        return 1;
    }

    /**
     * Returns the first registered entity with the same typeId, which may be e itself; it returns
     * null when none matches or nothing has been registered.
     */
    public final Entity findEntityById( Entity e ) {
        for ( int i = 0; ( null != entities ) && ( i < entities.size() ); i++ ) {
            Entity other = (Entity) entities.elementAt( i );
            if ( other.typeId == e.typeId ) {
                return other;
            }
        }
        return null;
    }

    /**
     * An entity with a positive count is scheduled count times at the same time, and each copy
     * points to the same entity; update later looks for a free instance through nextFree.
     */
    public final void scheduleEntity( Entity e, int time, byte type, byte lane ) {
        if ( e.count > 0 ) {
            for ( int i = 0; i < e.count; ++i ) {
                addScheduled( e, time, type, lane );
            }
        } else {
            addScheduled( e, time, type, lane );
        }
    }

    /**
     * Registers an entity and schedules it at once, so this must happen before loadResources
     * rescales the schedule. Entities with a tag are also indexed for lookup by name.
     */
    public final void addEntity( Entity e ) {
        if ( null == entities ) {
            entities = new Vector();
        }
        entities.addElement( e );
        scheduleEntity( e, e.getSpawnTime(), e.getSpawnType(), e.lane );
        if ( null != e.getTag() ) {
            if ( null == taggedEntities ) {
                taggedEntities = new Vector();
            }
            taggedEntities.addElement( e );
        }
    }

    private Vector taggedEntities;

    /**
     * Linear search over tagged entities by exact tag; returns null when there is no index or no
     * match.
     */
    public final Entity findEntityByName( String name ) {
        if ( null == taggedEntities ) {
            return null;
        }
        for ( int i = 0; i < taggedEntities.size(); i++ ) {
            Entity e = (Entity) taggedEntities.elementAt( i );
            if ( e.getTag().equals( name ) ) {
                return e;
            }
        }
        return null;
    }
    /**
     * Parallel schedule arrays with room for 120 entries in total, each copy from count taking one
     * entry.
     */
    private int[] scheduledTimes = new int[120];
    private byte[] scheduledLanes = new byte[120];
    private byte[] scheduledTypes = new byte[120];
    private Entity[] scheduledEntities = new Entity[120];
    private int scheduledCount;

    /**
     * Appends one entry and adds it to the level totals: an entity with count 3 and maxHealth 10
     * adds three entries, 30 health and 3 to killCount.
     */
    private void addScheduled( Entity e, int time, byte type, byte lane ) {
        scheduledTimes[ scheduledCount ] = time;
        scheduledTypes[ scheduledCount ] = type;
        scheduledEntities[ scheduledCount ] = e;

        scheduledLanes[ scheduledCount ] = lane;
        scheduledCount++;
        totalSpawnHealth += e.maxHealth;
        killCount++;
    }
    private boolean hasCheckpoint;
    /**
     * Index of the next schedule entry to spawn; entries before it have been handled.
     */
    private int spawnIndex;
    
    private int checkpointSpawnIndex;
    private int checkpointLevelScore;
    private int checkpointScore;
    /**
     * Number of reward drops handed out so far, which sets the next index that earns a drop.
     */
    private int spawnedCount;
    /**
     * -1 means no checkpoint has been reached yet, which resetLevel tests before restarting from
     * one.
     */
    private int checkpointTime = -1;
    private Entity lastBoss;
    /**
     * A restart resumes one second before the checkpoint entity's spawn time.
     */
    private static final int CHECKPOINT_DELAY = 1000;

    /**
     * Turns raw schedule times into level milliseconds and sets boss health from the level's total
     * enemy health.
     */
    private void computeSpawnTimes() {
        int sameCounter = 0;
        int previousSpawnTime = 0;
        for ( int i = 0; i < scheduledCount; ++i ) {
        	Entity event = scheduledEntities[ i ]; 
            if (  null != event ) {
                // bosses get their health from the level's total enemy health
                if ( ( totalSpawnHealth > 0  && event.typeId == 25) || event.typeId == 26 || event.typeId == 24 ) {
                	if(MainCanvas.currentLevel == 3) {
                		event.setMaxHealth(totalSpawnHealth * 8 / 10);
                	} else if (MainCanvas.currentLevel == 7) {
                		event.setMaxHealth(totalSpawnHealth * 2);
                	} else if (MainCanvas.currentLevel == 11) {
                		event.setMaxHealth(totalSpawnHealth * 24 / 10);
                	}
                	lastBoss = event;
                }
                // scale by difficulty and spread entities that share a spawn time
                previousSpawnTime = scheduledTimes[i];
                // With spawnInterval 10 and spawnGap 50, three entries at raw time 5 become 200,
                // 250 and 300. The next entry's time is still raw when it is compared, and only
                // neighbouring equal entries count as a run.
                scheduledTimes[i] = ( scheduledTimes[i] * 400 / spawnInterval ) + ( sameCounter * scheduledEntities[i].spawnGap );
                if ( i + 1 < scheduledCount && scheduledTimes[i + 1] == previousSpawnTime ) {
                    sameCounter++;
                } else {
                    sameCounter = 0;
                }
            }
        }
        totalSpawnPower = totalSpawnHealth * 10;
    }

    /**
     * Drops the tag index and initialises every entity with the difficulty. An entity left without
     * bounds is removed, and i is stepped back so the following entity is not skipped.
     */
    private void resetEntities() {
        if ( null != taggedEntities ) {
            taggedEntities.removeAllElements();
            taggedEntities = null;
        }
        for ( int i = 0; i < entities.size(); i++ ) {
            Entity e = (Entity) entities.elementAt( i );
            e.difficulty = spawnInterval;
            e.init();
            if ( null == e.bounds ) {
                entities.removeElement( e );
                i--;
            }
        }
    }

    /**
     * Runs one frame in a fixed order: clock, player, collisions, spawning, entities, enemy shots,
     * pickups, completion, scroll and pause. Any exception ends the frame early after printing an
     * empty line.
     */
    public final void update() {
		if (!running) {
			return;
		}
        try {
        	super.update();
        previousElapsedTime = elapsedTime;
        elapsedTime = MainCanvas.currentTime - startTime;
        if (null != MainCanvas.playerData) {
        MainCanvas.playerData.update();
        }
        // on a long frame, run an extra collision pass halfway
        if (elapsedTime - previousElapsedTime > 120) {
        	int t = MainCanvas.currentTime;
       	 	elapsedTime = (MainCanvas.currentTime -= (elapsedTime - previousElapsedTime) / 2) - startTime;
       	 	checkCollisions();
       	 	MainCanvas.currentTime = t;
            elapsedTime = MainCanvas.currentTime - startTime;
       }
        checkCollisions();
        // Entries are taken in index order, and an entry spawns only once its time is strictly
        // below elapsedTime. The first entry still in the future halts the loop even if later
        // entries are due.
        while ( spawnIndex < scheduledCount ) {
            if ( scheduledTimes[ spawnIndex ] >= elapsedTime ) {
                break;
            }
            Entity spawnedEntity = scheduledEntities[ spawnIndex ];
            // If the scheduled instance is already active, the nextFree chain supplies another
            // one. When no free instance exists the entry is skipped and never spawns.
            while ((spawnedEntity != null) && (activeEntities.contains(spawnedEntity))) {
            	spawnedEntity = spawnedEntity.nextFree();
            }
            if ( spawnedEntity == null) {
                spawnIndex++;
                continue;
            }

            // reset, then the scheduled type and lane, then prepare and start, so the entity
            // starts with this entry's settings.
            spawnedEntity.reset();
            
            spawnedEntity.setSpawnType(scheduledTypes[ spawnIndex ]); 
            spawnedEntity.lane = scheduledLanes[spawnIndex];
            spawnedEntity.prepare();
            spawnedEntity.start();
            for (int j = 0; j < spawnedEntity.parts.length; ++j) {
            	if (spawnedEntity.parts[j] != null && spawnedEntity.parts[j].effect != null) { 
            		obstacles.addElement(spawnedEntity.parts[j]);
            	}
            }
            spawnedEntity.update();
            // With 100 entries, drops go to indices 1, 21, 41 and so on, because each drop raises
            // the threshold by a fifth of the schedule. Index 0 gets none, since 0 > 0 is false.
            if (spawnIndex > spawnedCount * scheduledCount / 5) {
            	spawnedEntity.dropValue = totalSpawnPower * 5 / 40;
            	spawnedCount++;
            } else {
            	spawnedEntity.dropValue = 0;
            }
            
            // Records the restart point and the scores at the moment the checkpoint entity spawns;
            // the restart time is clamped at zero.
            if (spawnedEntity.isCheckpoint()) {
            	hasCheckpoint = true;
            	checkpointTime = scheduledTimes[spawnIndex] - CHECKPOINT_DELAY;
            	if (checkpointTime < 0) {
            		checkpointTime = 0;
            	}
            	checkpointSpawnIndex = spawnIndex;
            	checkpointScore = score;
            	checkpointLevelScore = levelScore;
            }
            spawnIndex++;
            activeEntities.addElement(spawnedEntity);
        }
            // drop finished entities, update the rest and check contact with the player
        for (int iEntity = 0; iEntity < activeEntities.size(); iEntity++ ) {
            Entity entity = (Entity) activeEntities.elementAt( iEntity );
            // Locked entities stay even when finished or dead; typeId 127 is removed like a
            // finished entity.
            if ((!entity.isLocked()) && (entity.isFinished() || entity.health <= 0 || entity.typeId == 127 )) {
                activeEntities.removeElementAt( iEntity );
                iEntity--;
                continue;
            }
            entity.update();
            if (null != MainCanvas.playerData) {
	            if ( !MainCanvas.playerData.isImmune() && entity.isActive() ) {
	                final Entity player = MainCanvas.playerData;
	                if ( boxesOverlap( player.position[0] + player.bounds.offsetX, player.position[1] + player.bounds.offsetY,
	                        player.bounds.getWidth(), player.bounds.getHeight(),
	                        entity.position[0] + entity.bounds.offsetX, entity.position[1] + entity.bounds.offsetY,
	                        entity.bounds.getWidth(), entity.bounds.getHeight() ) ) {
	                    // The entity's health is read before it takes damage, so the player loses
	                    // what the entity had. An entity that dies on contact takes a lethal hit
	                    // and does not hurt the player here.
	                    final int healthDecrease = entity.health;
	                    if ( entity.dieOnContact ) {
	                    	entity.damage(1000000);
	                    } else {
	                    	entity.damage(MainCanvas.playerData.health);
	                    	MainCanvas.playerData.damage( healthDecrease );
	                    }
	                }
	            }
            }
        }

        // update shots
        for ( int k = 0; k < enemyShots.size(); ++k ) {
            Shot shotEntity = (Shot) enemyShots.elementAt( k );
            if ( null == shotEntity ) {
                continue;
            }
            if ( shotEntity.isFinished() ) {
                enemyShots.removeElementAt( k );
                --k;
                continue;
            }
            shotEntity.update();
            if (null != MainCanvas.playerData && !MainCanvas.playerData.isImmune() && shotEntity.active ) {
                final boolean collides = collides( MainCanvas.playerData, shotEntity );
                if ( shotEntity.active && collides ) {
                	MainCanvas.playerData.hit( shotEntity );
                    if ( 4 == shotEntity.kind ) {
                        shotEntity.active = false;
                    } else {
                        shotEntity.destroy();
                    }
                }
            }
        }
        
        // Pickups are collected even while the player is immune; integer division means a value of
        // 2500 adds 2 to the score.
        for ( int k = 0; k < pickups.size(); ++k ) {
            Shot pickUpEntity = (Shot) pickups.elementAt( k );
            if ( null == pickUpEntity ) {
                continue;
            }
            if ( pickUpEntity.isFinished() ) {
                pickups.removeElementAt( k );
                --k;
                continue;
            }
            pickUpEntity.update();
            if (null != MainCanvas.playerData ) {
                final boolean collides = collides( MainCanvas.playerData, pickUpEntity );
                if ( collides ) {
                	pickUpEntity.destroy();
                	score += pickUpEntity.value / 1000;
                }
            }
        }
        healthBar.setValue( MainCanvas.playerData.health );
        // The level ends when the player is alive, no effect is playing, and either every entry
        // has spawned with nothing left active or, on level 11, every entry has spawned and the
        // boss is dead.
        boolean level_completed = !MainCanvas.playerData.isDestroyed() && effectsDone
                && ((spawnIndex >= scheduledCount && activeEntities.size() == 0)
                || (MainCanvas.currentLevel == 11 && spawnIndex >= scheduledCount
                        && lastBoss != null && lastBoss.health <= 0));
        boolean lastCheck  = true;
        for (int i = 0; i < effectTypes.length; i++) {
        	lastCheck = lastCheck && effectTypes[i] == 0;
        }
        if ( level_completed && lastCheck && !levelCompleted ) {
        	MainCanvas.playSound(MainCanvas.soundWin);
            levelCompleted = true;
            // The minigame levels do not report kills, so both counters are zeroed.
            if(MainCanvas.currentLevel == 4 || MainCanvas.currentLevel == 10) {
            	levelScore = 0;
            	killCount = 0;
            }
            // Score goes into moves and totalScore only when this level unlocks a new one;
            // replaying an earlier level zeroes the score. The unlocked level never goes past
            // maxLevel.
            MainCanvas.currentLevel++;
            MainCanvas.advanceLevel();
            if (MainCanvas.currentLevel > MainCanvas.unlockedLevel) {
            	if (MainCanvas.currentLevel <= MainCanvas.maxLevel) 
            		MainCanvas.unlockedLevel = MainCanvas.currentLevel;
            	MainCanvas.moves += score;
            	MainCanvas.totalScore += score;
            } else {
            	score = 0;
            }

            Panel.showScreen( Dialog.createAndShow(
                    GraphicsUtil.getString( 28 ), true, new Command( this, (short) 66, 53 ), true ) );
        }
        MainCanvas.needsRedraw = true;
        // Scroll position wraps every 1008 pixels, as worked on the field.
        backgroundOffset = ( scrollSpeed ) * elapsedTime / 1000 % 1008 - 1008;
        
        // A pause request is applied at the end of a full frame: the current panel is hidden and
        // the request is cleared.
        paused = pendingPause;
        if ( pendingPause ) {
            MainCanvas.hideCurrent();
            pendingPause = false;
        }
        
    } catch (Exception e) {
    	System.out.println();
    }
    	
    }
    public boolean pendingPause;

    /**
     * Updates each player bullet and tests it against obstacles, then active entities, then
     * shootable shots. Kinds 1 and 3 are destroyed on a hit, kind 2 strikes only the hit target
     * with the greatest y (obstacles before enemies), and kind 4 turns inactive after any hit.
     */
    private void checkCollisions() {
        // player bullets vs obstacles, entities and shootable shots
        for ( int k = 0; k < playerBullets.size(); k++ ) {
            Shot playerBullet = (Shot) playerBullets.elementAt( k );
            if ( playerBullet == null ) {
                continue;
            }
            if ( playerBullet.isFinished() ) {
                playerBullets.removeElementAt( k );
                k--;
                continue;
            }
            if ( playerBullet != null ) {
                try {
	                playerBullet.update();
	                boolean bulletHit = false;
	                Attack nearestObstacle = null;
	                // The loop condition is checked again after each obstacle, so a bullet that
	                // finishes or turns inactive stops being tested.
	                for ( int i = 0; !playerBullet.isFinished() && playerBullet.active && i < obstacles.size(); i++ ) {
	                    Attack obstacle = (Attack) obstacles.elementAt( i );
	                    if ( !obstacle.owner.hittable ) {
	                    	continue;
	                    }
	                    short[] obstaclePosition;
	                    // An obstacle with no position never collides, and one without an effect
	                    // counts as zero-sized.
	                    boolean collide = obstacle.getPosition() != null
	                            && boxesOverlap( ( obstaclePosition = obstacle.getPosition() )[0] + obstacle.getOffsetX(),
	                                    obstaclePosition[1] + obstacle.getOffsetY(),
	                                    obstacle.effect == null ? 0 : obstacle.effect.getWidth(),
	                                    obstacle.effect == null ? 0 : obstacle.effect.getHeight(),
	                                    playerBullet.getX(), playerBullet.getY(),
	                                    playerBullet.getWidth(), playerBullet.getHeight() );
	                    if ( collide ) {
	                        if ( 1 == playerBullet.kind || 3 == playerBullet.kind ) {
	                        	playerBullet.destroy();
	                        } else {
	                            bulletHit = true;
	                        }
	                        if ( 2 == playerBullet.kind ) {
	                            if ( nearestObstacle == null ) {
	                            	nearestObstacle = obstacle;
	                            } else if ( obstacle.getY() > nearestObstacle.getY() ) {
	                            	nearestObstacle = obstacle;
	                            }
	                        } else {
	                            obstacle.hit( playerBullet );
	                        }
	                    }
	                }
	                Entity nearestEnemy = null;
	                for ( int i = 0; playerBullet.active && i < activeEntities.size(); i++ ) {
	                    Entity entity = (Entity) activeEntities.elementAt( i );
	                    // only active, hittable entities
	                    if ( !entity.isActive() || !entity.hittable ) {
	                        continue;
	                    }
	                    final boolean entityHit = collides( entity, playerBullet );
	                    if ( entityHit ) {
	                        if ( 1 == playerBullet.kind || 3 == playerBullet.kind ) {
	                        	playerBullet.destroy();
	                        } else {
	                            bulletHit = true;
	                        }
	
	                        if ( 2 == playerBullet.kind ) {
	                            if ( null == nearestEnemy ) {
	                            	nearestEnemy = entity;
	                            } else if ( entity.position[1] > nearestEnemy.position[1] ) {
	                            	nearestEnemy = entity;
	                            }
	                        } else {
	                            entity.hit( playerBullet );
	                        }
	                    }
	                }
	                // Kind 4 is deactivated only when it hit something; a kind 2 bullet that hit
	                // nothing has its target cleared.
	                if ( bulletHit && 4 == playerBullet.kind ) {
	                    playerBullet.active = false;
	                } else 
	                if ( 2 == playerBullet.kind ) {
	                    if ( null != nearestObstacle ) {
	                    	nearestObstacle.hit( playerBullet );
	                    } else if ( null != nearestEnemy ) {
	                    	nearestEnemy.hit( playerBullet );
	                    } else {
	                    	playerBullet.target = null;
	                    }
	                }
	                // Shootable shots are destroyed by any kind of bullet and leave effect 3 at
	                // their position; only kinds 1 and 3 are spent by this.
	                for ( int i = 0; playerBullet.active && i < shootableShots.size(); i++ ) {
	                    Shot shotEntity_2 = (Shot) shootableShots.elementAt( i );
	                    if ( shotEntity_2.isFinished() ) {
	                        // clean
	                        shootableShots.removeElementAt( i );
	                        i--;
	                    } else if ( boxesOverlap( shotEntity_2.getX(), shotEntity_2.getY(),
	                            shotEntity_2.getWidth(), shotEntity_2.getHeight(), playerBullet.getX(), playerBullet.getY(),
	                            playerBullet.getWidth(), playerBullet.getHeight() ) ) {
	                    	if ( ( 1 == playerBullet.kind ) || ( 3 == playerBullet.kind ) ) {
	                        	playerBullet.destroy();
	                        }
	                        shotEntity_2.destroy();
	                        GameScene.queueEffect( (byte) 3, shotEntity_2.getX(),
	                                shotEntity_2.getY() );
	                    }
	                }
                } catch (Exception e) {
                	System.out.println();
                }
                
            }
        }
    }

    /**
     * Kinds 1 and 3 show their effect at the shot; kinds 2 and 4 use the shot's x with the
     * entity's y. Other kinds show nothing.
     */
    static void applyHit( Shot shot, Entity entity ) {
        if ( 1 == shot.kind || 3 == shot.kind ) {
            queueEffect( shot.effect, shot.getX(), shot.getY() );
        } else {
            if ( 2 == shot.kind || 4 == shot.kind ) {
                queueEffect( shot.effect, shot.getX(), entity.position[1] );
            }
        }
    }

    /**
     * Same choice of place as applyHit, but with the y supplied by the caller.
     */
    static void applyHitAt( Shot shot, int y ) {
        if ( 1 == shot.kind || 3 == shot.kind ) {
            queueEffect( shot.effect, shot.getX(), shot.getY() );
        } else {
            if ( 2 == shot.kind || 4 == shot.kind ) {
                queueEffect( shot.effect, shot.getX(), y );
            }
        }
    }

    /**
     * True when the distance between the two points is below the sum of the full sizes on both
     * axes: x1 10, width 4 against x2 16, width 3 gives 6 < 7.
     */
    private static boolean boxesOverlap( final int x1, final int y1,
            final int width1, final int height1, final int x2, final int y2,
            final int width2, final int height2 ) {
        return Math.abs( x2 - x1 ) < ( width1 + width2 ) &&
                Math.abs( y2 - y1 ) < ( height1 + height2 );
    }

    /**
     * The entity's box is its position plus the bounds offset; the shot gives its own box.
     */
    private boolean collides( Entity entity, Shot e2 ) {
        return boxesOverlap( entity.position[0] + entity.bounds.offsetX, entity.position[1] + entity.bounds.offsetY,
                entity.bounds.getWidth(), entity.bounds.getHeight(), e2.getX(), e2.getY(), e2.getWidth(), e2.getHeight() );
    }

    private int lastDisplayedScore = 0;
    
    private int[] scorePosition;
    private int[] healthPosition;
    private int[] armorPosition;
    private int[] weaponPosition;
    private Timer healthBar;
    private static Timer armorBar;
    private static Timer weaponBar;
    private Sprite hudFrame;

    /**
     * Draws the background, entities, shots, pickups, effects and HUD; any exception is printed as
     * an empty line and the method still returns true.
     */
    public final boolean paint( final Graphics g, final int x, final int y) {
    	try {
    	super.paint( g, x, y );

        Background.paint( g, x, backgroundOffset, elapsedTime );

        Entity lastRenderer = null;
        //paint entities
        for ( int i = activeEntities.size() - 1; i >= 0; i-- ) {
            Entity entity = (Entity) activeEntities.elementAt( i );
            // An entity is drawn if it has an overlay, has no tag, or is tagged and visible. Only
            // one overlay entity is kept, the lowest-index one, since the loop runs backwards and
            // keeps overwriting.
            if ( !( ( ((entity != null) && (entity.overlay != null) ) || ( (entity != null ) && (entity.tag == null) ) || ( (entity != null) && (entity.tag != null) && (entity.visible) ) ) ) ) {
                continue;
            } else {
                if (null != entity.overlay) {
                	lastRenderer = entity;
                } else {
                	entity.paint( g, spriteSheet );
                }
            }
        }
        // With an overlay entity, the other enemy shots go under it, and its own shots, the player
        // and the player bullets go above it.
        if (lastRenderer != null) {
        for (int k = 0; k < enemyShots.size(); k++) {
            Shot shotEntity = (Shot) enemyShots.elementAt(k);
            if ((shotEntity != null) && (shotEntity.owner != lastRenderer)) {
            	shotEntity.paint( g, spriteSheet );
            }
        }
        lastRenderer.paint( g, spriteSheet );
        for (int k = 0; k < enemyShots.size(); k++) {
            Shot shotEntity = (Shot) enemyShots.elementAt(k);
            if ((shotEntity != null) && (shotEntity.owner == lastRenderer)) {
            	shotEntity.paint( g, spriteSheet );
            }
        }
        if (MainCanvas.playerData != null) {
        	MainCanvas.playerData.paint( g, spriteSheet );
        }
        
        for (int k = 0; k < playerBullets.size(); k++) {
            Shot shotEntity = (Shot) playerBullets.elementAt(k);
            if (shotEntity != null) {
            	shotEntity.paint( g, spriteSheet );
            }
        }
        } else {
            if (MainCanvas.playerData != null) {
            	MainCanvas.playerData.paint( g, spriteSheet );
            }
            // Without an overlay entity, kind 4 bullets are held back and the last one found is
            // drawn after the other bullets; enemy shots come last.
            Shot rainShot = null;
            for (int k = 0; k < playerBullets.size(); k++) {
            	Shot  shotEntity = (Shot) playerBullets.elementAt(k);
                if (shotEntity == null) {
                	continue;
                }
                if (shotEntity.kind != 4) {
                	shotEntity.paint(g, spriteSheet);
                } else {
                	rainShot = shotEntity;
                }
                
            }
            if (rainShot != null) {
            	rainShot.paint(g, spriteSheet);
            }
            
        	for (int k = 0; k < enemyShots.size(); k++) {
                Shot shotEntity = (Shot) enemyShots.elementAt(k);
                if (shotEntity != null) {
                	shotEntity.paint( g, spriteSheet );
                }
            }
        }
        for (int k = 0; k < pickups.size(); k++) {
            Shot shotEntity = (Shot) pickups.elementAt(k);
            if (shotEntity != null) {
            	shotEntity.paint( g, spriteSheet );
            }
        }
        // A slot is freed when its animation reports completion. effectsDone stays false for that
        // frame too, so update waits one more frame before ending the level.
        effectsDone = true;
        for ( int i = 0; i < effectTypes.length; ++i ) {
            if ( 0 != effectTypes[i] ) {
                if ( Sprite.draw( g, animations[ effectTypes[i] ], false, effectX[i], effectY[i], elapsedTime, effectStartTimes[i], false, false ) ) {
                    effectTypes[i] = 0;
                }
                effectsDone = false;
            }
        }

		// PAINT HUD
		Sprite.draw(g, hudFrame, false, MainCanvas.screenWidth / 2,
				MainCanvas.screenHeight, 0, 0, false, false);
		if (lastDisplayedScore != score) {
			scoreText = "" + score;
			lastDisplayedScore = score;
		}

		GraphicsUtil.drawTextAligned(g, scorePosition[0],
				scorePosition[1], scoreText, font,
				Graphics.RIGHT | Graphics.VCENTER);
		healthBar.paint(g, healthPosition[0], healthPosition[1]);
		armorBar.paint(g, armorPosition[0], armorPosition[1]);
		weaponBar.paint(g, weaponPosition[0], weaponPosition[1]);
		g.setColor(0xFF);
		
    } catch (Exception e) {
    	System.out.println();
    }
        return true;
    }

    /**
     * Ignores input until loading ends; a press resets idleTime before the position is passed to
     * the player.
     */
    public final void onPointer( final boolean pressed, int x, int y) {
        if ( loading ) {
            return;
        }

        if ( pressed ) {
        		idleTime = 0;
        }
        
        if (null != MainCanvas.playerData) {
        	MainCanvas.playerData.onPointer( x, y);
        }
    }

    // the keys of this frame go to the ship, which uses them once
    public final void onKey( boolean reset, int time, int key ) {
        // reset and time are not used; the key state of this frame replaces the previous one.
        MainCanvas.playerData.keys = key;
    }
    
}
