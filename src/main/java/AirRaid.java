/*
 * Runs a shooting game on a Nokia phone in which the player's ship moves along the bottom of a 176
 * by 208 field, fires upward at planes that cross it, and dodges the missiles they drop. A timer
 * task runs every 70 ms. Depending on the shared screen code, it calls either the intro and menu
 * canvas's tick or the game canvas's tick, and each tick sets flags and asks for a repaint. The
 * paint methods do most of the movement, hit testing and screen changes. All game state lives in
 * fields of the outer MIDlet that the inner canvases read and write, and the best score and the
 * planes downed in that game are kept in two one-record stores.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet owns every game field, and the inner canvases and the timer task read and change them
 * directly, so a field set on one screen is seen by the others. The sound listener callback does
 * nothing.
 */
public class AirRaid extends MIDlet implements SoundListener {
    Display display;
    Intro intro;
    GameCanvas gameCanvas;
    Gameover gameover;
    FieldMover mover = new FieldMover(this);
    Timer timer = new Timer();
    /**
     * Filled in by startApp from resources at the jar root, in the order listed there.
     */
    public Image imgtank, imgplane1, imgplane2, imgplane3, imgplane4, imgfire1, imgfire2,imgtankerbomb, imgmf, imgback, imgplane5, imgplane6,imgexp1,imgexp2, imgexp3, imgintro, imggameover, imgjoy;
    /**
     * gameend is 1 once a round has ended, set by the game-over screen and by the end test in
     * GameCanvas.paint, and goes back to 0 after PlayAgain. game is 1 while a round is under way,
     * since every game paint sets it, and 0 once the game-over screen is built. Together they
     * choose the first menu label.
     */
    int gameend, game;
        /* Width and height of the field */
    int w, h;
    
       /* Positions of Enemy planes and the ship */
    int p1x, p2x, p3x, p1y, p2y, p3y, tx, ty, ux, uy, ux1, uy1, ufire1, hit;
    
        /* Enemy missile positions */
    int mx, m1x, m1y, nx, n1x, n1y, ox, o1x, o1y;
    
        /* Enemy plane states: 0 moving right, 1 moving left, 2-3 exploding */
    int p1l, p2l, p3l;
    /**
     * score counts hits at one or two per plane and is shown times 25; ufire is 1 while the first
     * player shot is in flight.
     */
    int score, ufire, mfire;
    
        /* Misssle can work? */
    int yes1, yes2, yes3;
    
        /* Stops Missile till its posn is parallel with any plane */
    int done1, done2, done3;
    /**
     * blast steps the ship's explosion: 0 is none, 1 and 2 are the two drawn phases, and 3 is the
     * frame where a life is taken. levels runs from 1 to 3, fired counts planes downed this round,
     * and xdash is the x of the last hit, shared by all three planes' explosion drawings.
     */
    int blast, levels, pran, fired, xdash=0;
    
        /* Which enemy missile (1 to 3) hit the ship; only its block steps the blast */
    int blastmissile;
    
    int p1v, p2v = 1;
    /**
     * vis is 1 while the ship is hidden during its explosion; lives starts at 5 and the round ends
     * at 0.
     */
    int vis, lives =5;
    /**
     * 1 while the key is up and 0 while held; the key handlers set them, and GameCanvas.scroll
     * moves the ship on each tick while one is 0.
     */
    int left =1, right = 1;
    /**
     * Counts game frames painted; the round ends at 2000.
     */
    int clock;
    private Random mRandom;
    public Image imgmenu;
    /**
     * screen picks what Intro paints and which tick the timer runs: 0 loading bar, 1 press-fire
     * splash, 2 menu, 3 story, 4 controls, 5 top score, 6 exit, 10 in game. count and introcnt
     * pace the first two screens, and j is 5 only while the splash shows, which lets FIRE leave
     * it.
     */
    int screen, count,introcnt,j;
    /**
     * The menu highlight: selectno is the row from 1 to 6 and selecty its top, 83 plus 15 per row
     * below the first, so row 3 sits at 113 behind the text drawn at 115.
     */
    int selectx,selecty,selectno;
    /**
     * Set to 1 by Intro.keyPressed and consumed by the next Intro.scroll1 tick, so one press moves
     * or selects once however long the key is held.
     */
    int up, down, fire;
    /**
     * 0 means sound on; each sound effect plays only while it is 0, and menu row 4 toggles it.
     */
    int sound =0;
    /**
     * Record store names for the best score and for the planes downed in that best game; each
     * store holds one one-byte record.
     */
    static final String DBNAME="Airraid7650";
     static final String DBNAME1="Noplanes1";
    /**
     * highscorecheck makes the game-over paint save the result only once per round; highscoretext
     * and highscoreplane hold whether that save set a new best.
     */
    public boolean highscorecheck = true, highscoretext=false, highscoreplane=false;
    
    /*************************** Sound *************************** */
 byte[] soundData1 = hexToBytes("024A3A5199A5C99404001B1CB334594A2CE5166E8A354519A000" );
 /**
  * Each tone sequence is built once from its hex string when the MIDlet is made. sound1 plays when
  * the ship is hit, sound2 when a plane is hit and sound3 when a shot is fired. Every play first
  * stops all three, so only one sounds at a time.
  */
 Sound sound1 = new Sound(soundData1, Sound.FORMAT_TONE);
 byte[] soundData2 = hexToBytes("024A3A55CDA1A5C0C404000F28937049C8288C0000" );
 Sound sound2 = new Sound(soundData2, Sound.FORMAT_TONE);
 byte[] soundData3 = hexToBytes("024A3A5D9DD5B9CDA1BDD00400071CF2F100" );
 Sound sound3 = new Sound(soundData3, Sound.FORMAT_TONE);
    
    /**
     * Makes the two long-lived canvases and gets the display; images, positions and the timer are
     * set later in startApp, so nothing is shown until that runs.
     */
    public AirRaid() {
        
        intro = new Intro(this);
        gameCanvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }
    /**
     * Called from GameCanvas.paint when a round ends; a new Gameover is built each time, and its
     * constructor marks the round over before it is shown.
     */
    public void End() {
        gameover = new Gameover(this);
        display.setCurrent(gameover);
    }
    
    /*************************** SAVES HIGH SCORE DB *************************** */
    public boolean HighScore(int currentscore){
        
        // Returns true only when the score beats the stored best. Bytes compare as signed, so a
        // stored 40 is replaced by a score of 41, while a stored 41 is kept against 41. A
        // RecordStoreException gives false.
        RecordStore r=null;
        byte[] mCache = new byte[1];
        
        try {
            // Opening with create set to true makes the store if it is absent, so a first game
            // reads no record and compares against 0.
            r = RecordStore.openRecordStore(DBNAME,true);
            try{ mCache=r.getRecord(1);}
            catch (InvalidRecordIDException e) {
                mCache[0]=0;
            }
            if(mCache[0]<(byte)currentscore){
                r.closeRecordStore();
                // The whole store is deleted and remade rather than the record overwritten, so the
                // single new record gets id 1, the id every read here uses.
                r=null;RecordStore.deleteRecordStore(DBNAME);
                
                r=RecordStore.openRecordStore(DBNAME,true);
                byte[] newRecord = new byte[1];
                newRecord[0]=(byte)currentscore;
                r.addRecord(newRecord, 0, newRecord.length);
                r.closeRecordStore();
                return true;
            }
            r.closeRecordStore();
        }
        catch (RecordStoreException e) {
        }
        
        return false;
    }
    /**
     * Returns the stored best score, or 0 when the store has no record or can't be opened. Opening
     * creates the store if absent, and the menu multiplies the result by 25 for display.
     */
    public byte HighScoreDisplayDB(){
        
        RecordStore r=null;
        byte[] mCache = new byte[1];
        
        try {
            r = RecordStore.openRecordStore(DBNAME,true);
            try{
                mCache=r.getRecord(1);
                r.closeRecordStore();
                r=null;
                return mCache[0];
            }
            catch (InvalidRecordIDException e) {
                mCache[0] = 0;
                r.closeRecordStore();
                r=null;
                return 0;
            }
        }
        catch (RecordStoreException e) {
        }
        return 0;
    }
    
    /*************************** SAVES PLANES BROUGHT DOWN DB *************************** */
    public boolean NoofPlanes(int currentplanes){
        
        // Stores the planes-downed count for the best game, rewriting the store only when the
        // value differs. It returns true in every case, including when a RecordStoreException is
        // caught, so the game-over flag depends only on HighScore.
        RecordStore r=null;
        byte[] mCache = new byte[1];
        
        try {
            r = RecordStore.openRecordStore(DBNAME1,true);
            try{ mCache=r.getRecord(1);}
            catch (InvalidRecordIDException e) {
            }
            // Unlike HighScore, a missing record leaves mCache at its initial zero byte, which has
            // the same effect. It is called only for a new best score, so that game's count
            // replaces any other.
            if(mCache[0] != (byte)currentplanes){
                r.closeRecordStore();
                r=null;RecordStore.deleteRecordStore(DBNAME1);
                r=RecordStore.openRecordStore(DBNAME1,true);
                byte[] newRecord = new byte[1];
                newRecord[0]=(byte)currentplanes;
                r.addRecord(newRecord, 0, newRecord.length);
                r.closeRecordStore();
            } else {
                r.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {
        }
        
        return true;
    }
    //**************************************************************************************************
    public byte NoofPlaneDB(){
        
        // Same read as HighScoreDisplayDB, on the planes store: record 1's byte, or 0.
        RecordStore r=null;
        byte[] mCache = new byte[1];
        try {
            r = RecordStore.openRecordStore(DBNAME1,true);
            try{
                mCache=r.getRecord(1);
                r.closeRecordStore();
                r=null;
                return mCache[0];
            }
            catch (InvalidRecordIDException e) {
                mCache[0] = 0;
                r.closeRecordStore();
                r=null;
                return 0;
            }
        }
        catch (RecordStoreException e) {
        }
        return 0;
    }
    
    /**
     * Resets flags, score, counters, field size and the start positions of planes, ship, shots and
     * missiles, so the next GameCanvas.paint starts a clean round. Intro calls it only when
     * gameend is 1, so a round left with key code -6 is continued rather than reset.
     */
    public void PlayAgain() {
        highscorecheck = true;
        highscoretext = false;
        highscoreplane = false;
        gameend = 0;
        lives=5;
        score = 0;
        clock = 0;
        fired = 0;
        // The field is fixed at 176 by 208 here and in startApp, so the ship starts at x 81 (half
        // the width less 7) and y 185.
        h = 208; w = 176;
        // Planes start off the left edge at staggered distances, so they enter one after another;
        // plane 3 stays put until level 3.
        p1x=-40; p1y=30; p2x=-130; p2y=70; p3x=-180;p3y=110;
        p1l = 0; p2l = 0; p3l=0;
        tx=w/2-7; ty=h-23; ux=-10; uy=h-35;
        m1x=-20; m1y=40; n1x=-20; n1y=80; o1x=-20; o1y=120;
        yes1=0; yes2=0; yes3=0;
        done1=0; done2=0; done3=0;
        blast=0;
        fired = 0;
        vis=0; left=1; right=1;
        levels=1;
        ufire=0;
    }
    //**************************************************************************************************
    public class Gameover extends FullCanvas {
        /**
         * Building the screen marks the round as over (gameend 1, game 0), which makes the menu
         * offer Play Again next.
         */
        public Gameover(AirRaid airRaid) {
            gameend = 1;
            game = 0;
        }
        public void paint(Graphics g) {
            
            // Runs once per round, since PlayAgain sets the flag back. NoofPlanes runs only when
            // HighScore reports a new best, because && skips its right side otherwise, so the
            // stored plane count goes with the stored best score.
            if(highscorecheck == true){
    		highscoretext = HighScore(score);
    		highscoreplane = highscoretext && NoofPlanes(fired);
    		highscorecheck = false;
            }
            g.drawImage(imggameover, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.setColor(255, 255, 255); g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            
            // Points are the raw score times 25, centred at x 80; a raw score of 48 reads 1200.
            g.drawString("You Scored " + score*25 + " Points", 80, 180, Graphics.HCENTER | Graphics.TOP);
        }
        /**
         * FIRE or key code -6 returns to the menu. screen stays 10 until then, so the timer keeps
         * calling GameCanvas.scroll while this screen shows.
         */
        public void keyPressed(int keyCode) {
            switch (getGameAction(keyCode))    {
                case FIRE:
                    screen = 2;
                    display.setCurrent(intro);
                    break;
                default:
                    if (keyCode == -6){
                        screen = 2;
                        display.setCurrent(intro);
                    }
            }
        }
    }
    //**************************************************************************************************
    public class GameCanvas extends FullCanvas {
        private final AirRaid outer;
        public GameCanvas(AirRaid raid) {
            outer = raid;
            highscorecheck = true;
            highscoretext = false;
        }
        /**
         * Advances the game one frame and draws it. The player's shots rise and are tested against
         * the planes, then the enemy missiles fall and are tested against the ship, then the
         * planes move or explode, and last the status bar is drawn and the level and end tests
         * run. Shot tests therefore use plane positions from the previous frame, and the end test
         * comes last so the final frame is drawn before End switches screens.
         */
        public void paint(Graphics g) {
            game=1;
            // One count per painted frame; at 2000 the round ends on time.
            clock++;
            
            /*************************** GAME BACKGROUND *************************** */
            g.drawImage(imgback, 0, 20, Graphics.LEFT | Graphics.TOP);
            
            /*************************** SHIP *************************** */
            if(vis==0){
                g.drawImage(imgtank, tx, ty, Graphics.LEFT | Graphics.VCENTER);
            }
            // A shot rises 7 pixels a frame from y 173 (h-35). It is dropped once y is 22 or less,
            // which takes 22 frames, or on the first plane whose box it enters: y from the plane's
            // y-5 to y+25 and x from its x to x+35. Planes are tested in the order 1, 2, 3, so one
            // shot downs at most one plane.
            if (ufire == 1){
                uy-=7;
                if (uy <=22) {
                    uy=h-35;
                    ux=-10;
                    ufire = 0;
                } else if (uy >=p1y-5 && uy <= p1y+25 && ux >= p1x && ux<=p1x+35 ) {
                    // A hit parks the shot off screen at x -10, frees it for the next UP, and puts
                    // the plane in explosion state 2 at this x.
                    xdash = ux;
                    uy=h-35;
                    ux=-10;
                    ufire=0;
                    p1l = 2;
                    // Plane 1 is worth 1 at level 1 and 2 from level 2; planes 2 and 3 are worth 2
                    // at every level.
                    if (levels ==1) {score +=1; fired +=1;}
                    else if (levels >=2) {score +=2; fired += 1;}
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound2.play(1);}
                } else if (uy >=p2y-5 && uy <= p2y+25 && ux >= p2x && ux<=p2x+35) {
                    xdash = ux;
                    uy=h-35;
                    ux=-10;
                    ufire=0;
                    p2l = 2;
                    if (levels ==1) {score +=2; fired += 1;}
                    else if (levels >= 2){score +=2; fired += 1;}
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound2.play(1);}
                }else if (uy >=p3y-5 && uy <= p3y+25 && ux >= p3x && ux<=p3x+35) {
                    xdash = ux;
                    uy=h-35;
                    ux=-10;
                    ufire=0;
                    p3l = 2;
                    score +=2; fired += 1;
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound2.play(1);}
                }
                g.drawImage(imgtankerbomb, ux, uy, Graphics.LEFT | Graphics.VCENTER);
            }
            
            /*************************** ANOTHER MISSLE *************************** */
            if (ufire1 == 1){
                uy1-=7;
                if (uy1 <=20) {
                    uy1=h-35;
                    ux1=-10;
                    ufire1 = 0;
                } else if (uy1 >=p1y-5 && uy1 <= p1y+25 && ux1 >= p1x && ux1<=p1x+35 ) {
                    xdash = ux1;
                    uy1=h-35;
                    ux1=-10;
                    ufire1=0;
                    p1l = 2;
                    if (levels ==1) {score +=1; fired +=1;}
                    else if (levels >=2) {score +=2; fired += 1;}
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound2.play(1);}
                } else if (uy1 >=p2y-5 && uy1 <= p2y+25 && ux1 >= p2x && ux1<=p2x+35) {
                    xdash = ux1;
                    uy1=h-35;
                    ux1=-10;
                    ufire1=0;
                    p2l = 2;
                    if (levels ==1) {score +=2; fired += 1;}
                    else if (levels >= 2){score +=2; fired += 1;}
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound2.play(1);}
                }else if (uy1 >=p3y-5 && uy1 <= p3y+25 && ux1 >= p3x && ux1<=p3x+35) {
                    xdash = ux1;
                    uy1=h-35;
                    ux1=-10;
                    ufire1=0;
                    p3l = 2;
                    score +=2; fired += 1;
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound2.play(1);}
                }
                g.drawImage(imgtankerbomb, ux1, uy1, Graphics.LEFT | Graphics.VCENTER);
            }
            
            /*************************** MISSLE *************************** */
            g.drawImage(imgmf, m1x, m1y, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(imgmf, n1x, n1y, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(imgmf, o1x, o1y, Graphics.LEFT | Graphics.VCENTER);
            // Missile 1 is released only once plane 1 passes over its drop x: mx must lie strictly
            // between the plane's x and x+10, so mx 100 releases when the plane's x is 91 to 99.
            // yes1 means scroll has picked a drop x, and done1 means the missile is falling.
            if (yes1 == 1 && mx > p1x && mx<p1x+10){
                done1 = 1;
            }
            if (done1 == 1){
                        /* Missile Position  - mx */
                m1x =mx;
                // Falls 4 pixels a frame at level 1 and 6 from level 2.
                if (levels ==1) {m1y+=4;}
                else if (levels >=2) {m1y+=6;}
                
                // Reaching the bottom frees the missile, and the next scroll tick picks a new drop
                // x.
                if (m1y >= h){
                    yes1=0;
                    done1=0;
                    m1y=40;
                    m1x=-20;
                }else if (m1y > ty && m1y<= ty+24 && m1x>tx && m1x<tx+50 && blast == 0){
                    blast = 1; blastmissile = 1;
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound1.play(1);}
                }
                // The blast is a three-frame sequence: first explosion image and tank hidden, then
                // second image, then a life is lost and the tank is reset to the centre; only the
                // missile that hit steps it, one phase a frame.
                if (blast == 1 && blastmissile == 1) {
                    vis=1;
                    g.drawImage(imgexp1, tx+7, ty+4, Graphics.LEFT | Graphics.VCENTER);
                    blast = 2;
                    
                }else if (blast == 2 && blastmissile == 1){
                    g.drawImage(imgexp2, tx-11, ty-15, Graphics.LEFT | Graphics.VCENTER);
                    blast = 3;
                } else if (blast == 3 && blastmissile == 1){
                    // Besides the life and the ship reset, phase 3 frees only the missile that
                    // hit; the others keep falling.
                    lives-=1;
                    yes1=0;
                    done1=0;
                    m1y=40;
                    m1x=-20;
                    vis=0;
                    blast = 0;
                    tx=w/2-7;
                    ty=h-23;
                }
            }
            // Missile 2 follows missile 1's rules, tied to plane 2 and starting from y 80.
            if (yes2 == 1 && nx > p2x && nx<p2x+10){
                done2 = 1;
            }
            if (done2 == 1){
                n1x =nx;
                if (levels ==1) {n1y+=4;}
                else if (levels >=2) {n1y+=6;}
                if (n1y >= h){
                    yes2=0;
                    done2=0;
                    n1y=80;
                    n1x=-20;
                } else if (n1y > ty && n1y<= ty+24 && n1x>tx && n1x < tx+ 50 && blast ==0){
                    blast = 1; blastmissile = 2;
                     if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound1.play(1);}
                }
                if(blast == 1 && blastmissile == 2) {
                    vis=1;
                    g.drawImage(imgexp1, tx+7, ty+4, Graphics.LEFT | Graphics.VCENTER);
                    blast = 2;
                    
                }else if (blast == 2 && blastmissile == 2){
                    g.drawImage(imgexp2, tx-11, ty-15, Graphics.LEFT | Graphics.VCENTER);
                    blast = 3;
                }else if (blast == 3 && blastmissile == 2){
                    lives-=1;
                    yes2=0;
                    done2=0;
                    n1y=80;
                    n1x=-20;
                    vis=0;
                    blast = 0;
                    tx=w/2-7;
                    ty=h-23;
                }
            }
            // Missile 3 gets a drop x only at level 3 and falls a fixed 5 pixels a frame from y
            // 120.
            if (yes3 == 1 && ox > p3x && ox<p3x+10){
                done3 = 1;
            }
            if (done3 == 1){
                o1x =ox;
                o1y+=5;
                if (o1y >= h){
                    yes3=0;
                    done3=0;
                    o1y=120;
                    o1x=-20;
                } else if (o1y > ty && o1y<= ty+24 && o1x>tx && o1x < tx+ 50 && blast ==0){
                    blast = 1; blastmissile = 3;
                    if (sound==0) {sound1.stop(); sound2.stop(); sound3.stop(); sound1.play(1);}
                }
                if (blast == 1 && blastmissile == 3) {
                    vis=1;
                    g.drawImage(imgexp1, tx+7, ty+4, Graphics.LEFT | Graphics.VCENTER);
                    blast = 2;
                } else if (blast == 2 && blastmissile == 3){
                    g.drawImage(imgexp2, tx-11, ty-15, Graphics.LEFT | Graphics.VCENTER);
                    blast = 3;
                }else if (blast == 3 && blastmissile == 3){
                    lives-=1;
                    yes3=0;
                    done3=0;
                    o1y=120;
                    o1x=-20;
                    vis=0;
                    blast = 0;
                    tx=w/2-7;
                    ty=h-23;
                }
            }
            
            /*************************** ENEMY PLANE 1 *************************** */
            if(p1l==0){
                // Plane 1 moves right at 3, 5 or 7 pixels a frame by level. Past x 186 (w+10) it
                // jumps to 206 and turns, and going left it turns again at -40.
                if(levels==1){p1x+=3;}
                else if(levels==2){p1x +=5;}
                else if(levels==3){p1x +=7;}
                if(p1x>w+10) {p1x=w+30; p1l=1;}
                g.drawImage(imgplane1, p1x, p1y, Graphics.LEFT | Graphics.VCENTER);
            }else if(p1l==1){
                if(levels==1){p1x-=3;}
                else if(levels==2){p1x -=5;}
                else if(levels==3){p1x -=7;}
                if(p1x<=-40) {p1x=-40; p1l=0;}
                g.drawImage(imgplane2, p1x, p1y, Graphics.LEFT | Graphics.VCENTER);
            }else if(p1l==2){
                // The explosion takes two frames, fire1 then fire2, drawn at xdash; the plane's
                // own x is left as it was until it respawns.
                g.drawImage(imgfire1, xdash, p1y, Graphics.LEFT | Graphics.VCENTER);
                p1l=3;
            }else if(p1l==3){
                g.drawImage(imgfire2, xdash, p1y, Graphics.LEFT | Graphics.VCENTER);
                // After the explosion the plane respawns off one edge. nextInt() % 2 is -1, 0 or
                // 1; for plane 1, -1 and 0 bring it back from the left moving right, and 1 from
                // the right moving left.
                mRandom = new Random();
                pran = (mRandom.nextInt()) %  2;
                if(pran <= 0){
                    p1l=0;
                    p1x=-40;
                }else{
                    p1l=1;
                    p1x=w+40;
                }
            }
            
            /*************************** ENEMY PLANE 2 *************************** */
            if(p2l==0){
                // Plane 2 moves at 4, 7 or 8 pixels a frame by level and turns at w+50 and at -50.
                if(levels==1){p2x+=4;}
                else if(levels==2){p2x +=7;}
                else if(levels==3){p2x +=8;}
                if(p2x>w+50) {p2x=w+50; p2l=1;}
                g.drawImage(imgplane3, p2x, p2y, Graphics.LEFT | Graphics.VCENTER);
            }else if(p2l==1){
                if(levels==1){p2x-=4;}
                else if(levels==2){p2x -=7;}
                else if(levels==3){p2x -=8;}
                if(p2x<=-50) {p2x=-50; p2l=0;}
                g.drawImage(imgplane4, p2x, p2y, Graphics.LEFT | Graphics.VCENTER);
            }else if(p2l==2){
                g.drawImage(imgfire1, xdash, p2y, Graphics.LEFT | Graphics.VCENTER);
                p2l=3;
            }else if(p2l==3){
                g.drawImage(imgfire2, xdash, p2y, Graphics.LEFT | Graphics.VCENTER);
                mRandom = new Random();
                // For planes 2 and 3 the sense is reversed: only 1 brings the plane back from the
                // left, 80 pixels out here, and -1 or 0 bring it from the right.
                pran = (mRandom.nextInt()) %  2;
                if(pran > 0){
                    p2l=0;
                    p2x=-80;
                }else{
                    p2l=1;
                    p2x=w+80;
                }
            }
            
            /*************************** ENEMY PLANE 3 *************************** */
            if (levels ==3){
                // Plane 3 moves and is drawn only at level 3, at a fixed 9 pixels a frame. It
                // turns past w+50 and at -50 but jumps 100 beyond the edge, so it stays out of
                // sight longer than the others.
                if(p3l==0){
                    p3x+=9;
                    if(p3x>w+50) {p3x=w+100; p3l=1;}
                    g.drawImage(imgplane5, p3x, p3y, Graphics.LEFT | Graphics.VCENTER);
                }else if(p3l==1){
                    p3x-=9;
                    if(p3x<=-50) {p3x=-100; p3l=0;}
                    g.drawImage(imgplane6, p3x, p3y, Graphics.LEFT | Graphics.VCENTER);
                }else if(p3l==2){
                    g.drawImage(imgfire1, xdash, p3y, Graphics.LEFT | Graphics.VCENTER);
                    p3l=3;
                }else if(p3l==3){
                    g.drawImage(imgfire2, xdash, p3y, Graphics.LEFT | Graphics.VCENTER);
                    mRandom = new Random();
                    pran = (mRandom.nextInt()) %  2;
                    if(pran > 0){
                        p3l=0;
                        p3x=-100;
                    }else{
                        p3l=1;
                        p3x=w+100;
                    }
                }
            }
            
            // The top 20 pixels are the status bar, which is why the background is drawn from y 20
            // and shots stop near y 20.
            g.setColor(0,0,0); g.fillRect(0, 0, w, 20);
            g.setColor(255,255,255); g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Score : " + score*25, 5, 5, Graphics.LEFT | Graphics.TOP);
            g.drawString("Levels : " + levels, 68, 5, Graphics.LEFT | Graphics.TOP);
            g.drawString("Life's : " + lives, 130, 5, Graphics.LEFT | Graphics.TOP);
            
            // Levels rise on the raw score, before the times-25 display: 16 (400 points) gives
            // level 2 and 36 (900 points) gives level 3. The check comes after drawing, so the new
            // level shows in the next frame.
            if (score >=16 && levels == 1){
                levels =2;
            }else if (score >=36 && levels == 2){
                levels =3;
            }
            // The round ends with no lives left, after 2000 frames, or at a raw score of 120 (3000
            // points shown); End replaces this canvas with the game-over screen.
            if (lives <= 0 || clock >= 2000 || score >=120){
                gameend = 1;
                End();
            }
        }
        /**
         * Runs on each timer tick while screen is 10. It picks drop points for idle missiles,
         * moves the ship one step for a held key, then asks for a repaint, and that repaint runs
         * the frame in paint.
         */
        public void scroll() {
            if (yes1 == 0){
                yes1 =1;            
                mRandom = new Random();
                // nextInt() % (width-20) lies between -(width-21) and width-21, so taking the
                // absolute value and adding 10 gives a drop x from 10 to width-11, that is 10 to
                // 165 on a 176-pixel screen.
                mx = (mRandom.nextInt()) %  (getWidth()-20);
                if(mx < 0){
                    mx = -(mx);
                }
                mx = mx + 10;
            }
            if (yes2 == 0){
                yes2 =1;
                mRandom = new Random();
                nx = (mRandom.nextInt()) %  (getWidth()-20);
                if(nx < 0){
                    nx = -(nx);
                }
                nx = nx + 10;
                // Missile 2 is moved 10 to the left when it would drop at the same x as missile 1.
                // If that leaves it at 0, because both were at 10, it is moved to 20.
                if (nx == mx )
                    nx= nx-10;
                if (nx <5)
                    nx=nx+20;
            }
            if (levels==3 && yes3 == 0){
                yes3 =1;
                mRandom = new Random();
                ox = (mRandom.nextInt()) %  (getWidth()-20);
                if(ox < 0){
                    ox= -(ox);
                }
                ox= ox + 10;
            }
            // The ship moves 4 pixels a tick while a key is held. It stops once tx reaches
            // width-50 or more on the right, so from 125 it steps to 129 and no further, and once
            // tx is 0 or less on the left.
            if (right ==0 && tx < getWidth()-50){
                tx +=4;
            }
            if (left ==0 && tx > 0){
                tx -=4;
            }
            repaint();
        }
        /**
         * LEFT and RIGHT only mark the key as held, and scroll does the moving. Key code -6 goes
         * to the menu without ending the round, so the menu then offers Continue2play.
         */
        public void keyPressed(int keyCode) {
            switch (getGameAction(keyCode))    {
                case LEFT:
                    left=0;
                    break;
                case RIGHT:
                    right=0;
                    break;
                
                default:
                    if(keyCode == -6){
                        screen =2;
                        display.setCurrent(intro);
                    }
            }
        }
        /**
         * Firing happens when UP is released. hit alternates 1, 2, 1, 2, so odd releases launch
         * shot one and even releases shot two, each from tx+22. A release whose shot is still
         * flying is spent without firing.
         */
        public void keyReleased(int keyCode) {
            switch (getGameAction(keyCode)) {
                
                case LEFT:
                    left=1;
                    break;
                case RIGHT:
                    right=1;
                    break;
                case UP:
                    hit += 1;
                    if(hit == 1){
                        if (ufire == 0){
                            ufire =1;
                            ux =tx+22;
                            if (sound==0) {sound2.stop(); sound1.stop(); sound3.stop(); sound3.play(1);}
                        }
                    }else if (hit == 2){
                        if (ufire1 ==0){
                            ufire1 = 1;
                            ux1=tx+22;
                            if (sound==0) {sound2.stop(); sound1.stop(); sound3.stop(); sound3.play(1);}
                        }
                    }
                    if (hit >=2){
                        hit =0;
                    }
                    break;
            }
        }
    }
    /**
     * Parses pairs of hex digits into bytes, high digit first; the input must have even length and
     * use only 0-9 or A-F in either case.
     */
    public static byte[] hexToBytes(String hexString) {
        hexString = hexString.toUpperCase();
        // Halving the length rounds down, so an odd trailing digit is ignored.
        byte[] b = new byte[hexString.length() / 2];
        int j = 0;
        for (int i = 0; i < b.length; i++) {
            if (hexString.charAt(j) >= '0' && hexString.charAt(j) <= '9') {
                // The high digit is multiplied by 16 and cast at once, so digits 8 to F give
                // negative bytes, and adding the low digit fills the low four bits. "FF" becomes
                // (byte)240, which is -16, plus 15, giving -1; "1F" gives 31.
                b[i] = (byte) ((hexString.charAt(j) - '0') * 16);
            } else {
                b[i] = (byte) ((hexString.charAt(j) - 'A' + 10) * 16);
            }
            j++;
            if (hexString.charAt(j) >= '0' && hexString.charAt(j) <= '9') {
                b[i] += hexString.charAt(j) - '0';
            } else {
                b[i] += hexString.charAt(j) - 'A' + 10;
            }
            j++;
        }
        return b;
    }
    /**
     * One canvas draws every screen outside play, chosen by the screen field, while its scroll1
     * tick turns key flags into menu moves and screen changes.
     */
    public class Intro extends FullCanvas {
        final private AirRaid airraid;
        public Intro(AirRaid raid) {
            airraid = raid;
        }
        
        public void paint(Graphics g) {
            DirectUtils.getDirectGraphics(g);
            // count advances once per paint. The black bar grows 5 pixels each time over the
            // 105-pixel red bar and fills it at count 21, when the splash takes over.
            count ++;
            if(screen==0){
                g.drawImage(imgintro, 0, 0, Graphics.LEFT | Graphics.TOP);j++;
                g.setColor(255,0,0);
                g.fillRect(39,162,105,8);
                g.setColor(0,0,0);
                g.fillRect(39,162,count*5,8);j=0;
                if(count>20){
                    screen=1;
                    count=0;j=0;
                }
            }else if(screen==1){
                g.drawImage(imgintro, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0,0,0);
                g.fillRect(39,162,105,8);
                g.setColor(255,255,255);
                // introcnt runs from 1 to 11 and restarts; the joystick image is left out when it
                // is 5 or 10, which makes it blink.
                introcnt++;
                if(introcnt%5 != 0){
                    g.drawImage(imgjoy, 42, 162, Graphics.LEFT | Graphics.TOP);
                }
                if(introcnt>10){
                    introcnt=0;
                }
                // j at 5 marks the splash, and scroll1 tests it before anything else, so FIRE goes
                // from here to the menu.
                j=5;
            }else if(screen==2){
                g.drawImage(imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                
                // The highlight is a 145 by 14 box at the selected row, drawn before the text so
                // the labels sit on top.
                g.setColor(0xFFCC00);
                g.fillRect(selectx, selecty,145,14);
                g.setColor(0x00);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // The first row reads Continue2play while a round is under way, Play Again after a
                // game-over screen, and Start2Play before the first round; all three start or
                // resume play through screen 10.
                if(gameend==1){
                    if(game==1){
                        g.drawString("Continue2play",40,85, Graphics.LEFT | Graphics.TOP);
                    }else{
                        g.drawString("Play Again",40,85, Graphics.LEFT | Graphics.TOP);
                    }
                }
                if(gameend!=1){
                    if(game==1){
                        g.drawString("Continue2play",40,85, Graphics.LEFT | Graphics.TOP);
                    }else{
                        g.drawString("Start2Play",40,85, Graphics.LEFT | Graphics.TOP);
                    }
                }
                g.drawString("Game2play",40,100, Graphics.LEFT | Graphics.TOP);
                g.drawString("How2play",40,115, Graphics.LEFT | Graphics.TOP);
                if(sound==0){
                    g.drawString("Sound(on)",40,130, Graphics.LEFT | Graphics.TOP);
                }else{g.drawString("Sound(off)",40,130, Graphics.LEFT | Graphics.TOP);}
                g.drawString("Top Score",40,145, Graphics.LEFT | Graphics.TOP);
                g.drawString("Exit",40,160, Graphics.LEFT | Graphics.TOP);
            }else if(screen==3){
                g.drawImage(imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("Game2play ",getWidth()/2,40, Graphics.HCENTER | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("You suddenly encounter a",5,60, Graphics.LEFT | Graphics.TOP);
                g.drawString("squadron of planes, its an ",5,72, Graphics.LEFT | Graphics.TOP);
                g.drawString("AIR RAID!. Destroy the raiding",5,84, Graphics.LEFT | Graphics.TOP);
                g.drawString("planes and protect your ship.",5,96, Graphics.LEFT | Graphics.TOP);
                g.drawString("You have to be quick with the ",5,108, Graphics.LEFT | Graphics.TOP);
                g.drawString("controls to make it through the ",5,120, Graphics.LEFT | Graphics.TOP);
                g.drawString("raid and make a high score.",5,132, Graphics.LEFT | Graphics.TOP);
                
            }else if(screen==4){
                g.drawImage(imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("How2play ",w/2,40, Graphics.HCENTER | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Move Left: LEFT or Key 4",5,60, Graphics.LEFT | Graphics.TOP);
                g.drawString("Move Right: RIGHT or Key 6",5,72, Graphics.LEFT | Graphics.TOP);
                g.drawString("To Fire: UP or Key 2",5,84, Graphics.LEFT | Graphics.TOP);
                
            }else if(screen==5){
                g.drawImage(imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("Maximum points were",w/2,75, Graphics.HCENTER | Graphics.TOP);
                // Shows the stored best times 25 with its plane count; both reads open the record
                // stores on every paint of this screen.
                g.drawString(HighScoreDisplayDB() *25 + " with " + NoofPlaneDB() + " planes downed",w/2,90, Graphics.HCENTER | Graphics.TOP);
            }else if(screen==6){
                // Screen 6 exits from inside paint; destroyApp cancels the timer.
                destroyApp(false);
                airraid.notifyDestroyed();
            }else if(screen==10){
                // Entering play resets the round only after a game over; otherwise the round left
                // with key code -6 carries on. The display then switches to the game canvas, and
                // with screen at 10 the timer drives GameCanvas.scroll.
                if(gameend==1){
                    PlayAgain();
                    gameend=0;
                }
                display.setCurrent(gameCanvas);
            }
        }
        
        /**
         * Runs on each timer tick while screen is not 10. Up and down move the highlight one row
         * within 1 to 6, only on the menu, and both flags are cleared every tick. FIRE then acts
         * by screen and row: on the menu it opens the chosen row, and on a sub-screen it returns
         * only when the row that opened it is still selected, which holds because the row can't
         * change away from the menu.
         */
        public void scroll1() {
            if(up==1 && screen==2 && selectno >1){
                selectno--;
                up=0;
                selecty-=15;
            }
            if(down==1 && screen==2 && selectno <6){
                selectno++;
                down=0;
                selecty+=15;
            }
            up=0; down=0;
            if(fire ==1 && j==5){
                screen =2;
                j=0;
                fire=0;
            }else if(fire ==1 && screen==2 && selectno ==1){
                screen =10;
                fire=0;
            }else if(fire ==1 && screen==2 && selectno ==2){
                screen =3;
                fire=0;
            }else if(fire ==1 && screen==3 && selectno ==2){
                screen =2;
                fire=0;
            }else if(fire ==1 && screen==2 && selectno ==3){
                screen =4;
                fire = 0;
            }else if(fire ==1 && screen==4 && selectno ==3){
                screen =2;
                fire=0;
            }else if(fire ==1 && screen==2 &&selectno ==4){
                // Row 4 toggles sound in place and stays on the menu.
                if(sound==0){
                    sound=1;
                    fire=0;
                }else if(sound==1){
                    sound=0;
                    fire=0;
                }
            }else if(fire ==1 && screen==2 && selectno ==5){
                screen =5;
                fire=0;
            }else if(fire ==1 && screen==5 && selectno ==5){
                screen =2;
                fire=0;
            }else if(fire ==1 && screen==2 && selectno ==6){
                screen =6;
            }
            repaint();
        }
        /**
         * Each key sets a flag for the next scroll1 tick; key code -6 jumps straight to the menu
         * from any intro screen.
         */
        public void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                
                case UP:
                    if(up==0){
                        up=1;
                    }
                    break;
                case DOWN:
                    if(down==0){
                        down=1;
                    }
                    break;
                case FIRE:
                    if(fire==0){
                        fire=1;
                    }
                    break;
                
                default:
                    if(keyCode == -6){
                        screen =2;
                    }
            }
        }
    }
    /**
     * Timer task that routes each tick: the game tick while screen is 10, otherwise the intro
     * tick. Both end in a repaint, so the 70 ms period paces every screen.
     */
    class FieldMover extends TimerTask {
        private final AirRaid airRaid;
        FieldMover(AirRaid raid) {
            airRaid = raid;
        }
        public void run() {
           
            if (screen ==10){
                gameCanvas.scroll();
            }else{
                intro.scroll1();
            }
        }
    }
    
    /**
     * Loads every image, sets the start screen, the menu and the play positions, then starts the
     * 70 ms timer and shows the intro. It runs on first launch and again after pauseApp, and each
     * run sends the player back to the loading bar with screen 0.
     */
    public void startApp()
    {
        // One catch covers every load, so a failed load skips the rest of the list and those
        // fields keep their earlier values.
        try{
            imgintro =Image.createImage("/intro.png");
            imggameover = Image.createImage("/over.png");
            imgtank = Image.createImage("/tank.png");
            imgplane1 = Image.createImage("/plane1.png");
            imgplane2 = Image.createImage("/plane2.png");
            imgplane3 = Image.createImage("/plane3.png");
            imgplane4 = Image.createImage("/plane4.png");
            imgfire1 = Image.createImage("/fire1.png");
            imgfire2 = Image.createImage("/fire2.png");
            imgtankerbomb = Image.createImage("/tankerbomb.png");
            imgmf = Image.createImage("/mf.png");
            imgback = Image.createImage("/back.png");
            imgexp1 = Image.createImage("/exp1.png");
            imgexp2 = Image.createImage("/exp2.png");
            imgexp3 = Image.createImage("/exp3.png");
            imgplane5 = Image.createImage("/plane5.png");
            imgplane6 = Image.createImage("/plane6.png");
            imgmenu = Image.createImage("/menu.png");
            imgjoy = Image.createImage("/joystick.png");
        }
        catch(Exception e){
        }
        
        screen=0;
        count=0;
        up=0;
        down=0;
        fire =0;
        sound =0;
        
        selectx=15;
        selecty=83;
        selectno=1;
        h = 208; w = 176;
        p1x=-40; p1y=30; p2x=-130; p2y=70; p3x=-180;p3y=110;
        tx=w/2-7; ty=h-23; ux=-10; uy=h-35;
        uy1=h-35;
        m1x=-20; m1y=40; n1x=-20; n1y=80; o1x=-20; o1y=120;
        levels=1;
        ufire=0;
        
        // A fresh timer and task are made on each start; the timer field keeps the running one,
        // so that pauseApp and destroyApp cancel it, and the field instance mover is never
        // scheduled.
        timer.cancel(); timer = new Timer();
        timer.schedule(new FieldMover(this), 0, 70);
        display.setCurrent(intro);
    }
    /**
     * Cancelling stops the ticks, and startApp makes a new timer on resume.
     */
    public void pauseApp() {timer.cancel();}
    public void destroyApp(boolean unconditional) {
        timer.cancel();
    }
    public void soundStateChanged(Sound sound, int event) {
    }
}
