/*
 * A Processing sketch for a networked game in which a menu click makes the program either a server
 * or a client. The server listens for OSC messages over TCP. Once enough clients have sent a join,
 * it broadcasts a start message and then sends timed messages to randomly chosen clients. The
 * client builds its own world from a random map of rocks and border walls, with a keyboard-driven
 * player, a camera that follows the player and a health bar. It then sends a join and starts its
 * world when the start message arrives. The outer fields started and isServer steer both drawing
 * and message handling, and the shared PostOffice must exist before the world or player
 * subscriptions use it.
 */
import hermes.HCamera;
import hermes.Hermes;
import hermes.HermesMath;
import hermes.World;
import hermes.hshape.HCircle;
import hermes.hshape.HRectangle;
import hermes.physics.GenericMassedCollider;
import hermes.physics.MassedBeing;
import hermes.postoffice.KeyMessage;
import hermes.postoffice.PostOffice;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import netP5.TcpClient;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PShape;
import processing.core.PVector;

public class ggj15 extends PApplet {

  /**
   * Starting health for each Player and for npchealth; Hud draws the bar at health*2 pixels wide,
   * so 100 gives 200.
   */
  public final int HEALTH = 100;

  /**
   * GameCamera and Hud offset by 500 and 300, half of these sizes, to put the player at the centre
   * of the screen.
   */
  static final int WINDOW_WIDTH = 1000;
  static final int WINDOW_HEIGHT = 600;

  /**
   * Bounds used for random rock placement and for the four border walls.
   */
  static final int MAP_WIDTH = 2000;
  static final int MAP_HEIGHT = 1000;

  /**
   * Becomes true on the server when enough clients have joined, and on a client when /startgame
   * arrives; draw() then stops showing the menu.
   */
  Boolean started = false;
  Boolean isServer = false;

  /**
   * Created in the GameController constructor; used by GameWorld's super call and by
   * Player.subscribe.
   */
  PostOffice po;

  MainMenu mainMenu;
  GameController gameController;

  /**
   * Count of joined connections the server waits for before starting the game.
   */
  int numberOfClients = 1;
  
  /**
   * The applet is handed to Hermes before the menu and controller are built, and the controller's
   * constructor creates po.
   */
  public void setup() {
    size(WINDOW_WIDTH, WINDOW_HEIGHT);
    background(0);
    
    /* SETTO A HERMES IL CONTESTO IN CUI SIAMO: UN APPLET PROCESSING */
    Hermes.setPApplet(this);

    mainMenu = new MainMenu();
    gameController = new GameController();
  }  
  
  /**
   * Until started is set, the menu draws every frame, including its waiting screen.
   */
  public void draw() {
    
    if ( started ) {
      gameController.draw();
    } else {
      mainMenu.draw();
    }

  }
  
  /**
   * Only the menu uses mouse clicks; in-game movement arrives as key messages through po.
   */
  public void mousePressed() {
    mainMenu.mouseClick( mouseX, mouseY );
  }
  
  
  /**
   * Background image loaded by MainMenu and drawn behind the buttons.
   */
  PImage image ;

  /**
   * After a button click, drawMenu goes false and waitingConnectionsScreen goes true, so the
   * waiting text shows until started is set.
   */
  class MainMenu {
    PFont font;
    boolean drawMenu;
    boolean waitingConnectionsScreen;

    MainMenu() {
      font = loadFont("casa.vlw");
      drawMenu = true;
      waitingConnectionsScreen = false;
      image = loadImage("sfondo-DEFINITIVO.png");
    }

    public void draw() {

      if ( waitingConnectionsScreen ) {
        background(0);
        textSize(90);
        text("Waiting Connections", 200, 500);
        return;
      }

      if ( drawMenu ) {
        image(image, 0, 0, WINDOW_WIDTH, WINDOW_HEIGHT); 
        textFont(font);


        textSize(70);
        fill(255);    
        text( "Create Server", width/2-117, 288);
        text( "Join Server", width/2-94, 450);
      } else {
        background(0);
        textSize(90);
        text("Waiting Connections", 200, 500);
      }
    }

    /**
     * Returns at once after the first accepted click, because drawMenu is then false, so startGame
     * runs only once.
     */
    public void mouseClick( float x, float y ) {
      if ( !drawMenu ) {
        return;
      }

      // Fixed pixel box around the "Create Server" text; for example, a click at (500, 280) lands
      // inside it.
      if ( x > 366 && x < 633 && y > 253 && y < 318 ) {
        // create server button
        isServer = true;
        drawMenu = false;
        waitingConnectionsScreen = true;
        gameController.startGame();
      }

      if ( x > 336 && x < 635 && y > 414 && y < 479 ) {
        // join server button
        isServer = false;
        drawMenu = false;
        waitingConnectionsScreen = true;
        gameController.startGame();
      }
    }
  }

  /**
   * On the server, startGame builds only oscP5, playerConnections and hazard; on a client it
   * builds only players, hud, gameCamera, gameWorld and oscP5; the other role's fields stay null.
   */
  class GameController {
    ArrayList<Player> players;
    HashMap<TcpClient,Player> playerConnections;
    GameWorld gameWorld;
    Hud hud;
    GameCamera gameCamera;

    OscP5 oscP5;

    Player p1;

    Hazard hazard;

    GameController() {
      po = new PostOffice();
    }

    /**
     * Build order on the client matters: hud needs p1, the camera needs hud, the world needs the
     * camera, and the map is loaded before addPlayer.
     */
    public void startGame() {
      if ( isServer ) {
        // Passing this as the owner lets oscP5 deliver incoming messages to the oscEvent method
        // below.
        oscP5 = new OscP5(this, 5002, OscP5.TCP);
        playerConnections = new HashMap<TcpClient,Player>();

        hazard = new Hazard(this);
      }
      else {
        players = new ArrayList<Player>();
        p1 = new Player(150, 150);
        players.add(p1);
        hud = new Hud(p1);
        gameCamera = new GameCamera(p1, hud);
        gameWorld = new GameWorld(gameCamera);

        // addPlayer pairs the player only with rocks and walls already in the world's lists, so
        // the map must be loaded first.
        gameWorld.loadMap(new Map());
        gameWorld.addPlayer(p1);

        // subscribe subscriptions
        for (Player player : players) {
          player.subscribe();
        }

        oscP5 = new OscP5(this, "127.0.0.1", 5002, OscP5.TCP);  

        // inform server player is ready
        println("Client invia join al server");
        OscMessage joinMsg = new OscMessage("/join");        
        oscP5.send(joinMsg);
      }
    }
    
    public void sendToPlayer() {
    }

    /**
     * Server only, since playerConnections is built only in the server branch.
     */
    public void sendToAllPlayers( OscMessage msg ) {
      for ( TcpClient t : playerConnections.keySet() ) {
        oscP5.send( msg, t );
      }
    }
    
    /**
     * On the server, a /join from an unknown connection before the start adds a server-side Player
     * keyed by that connection and replies /joinack; repeat joins are ignored. Any other message
     * reaches that Player only after the start, and only for known connections. On a client, every
     * message goes to p1, and /startgame also sets started and starts the world.
     */
    public void oscEvent(OscMessage msg) {

      println("chiamata alla callback."+msg.addrPattern().toString());
      // SERVER
      if ( isServer ) {
        // invia il joinack se il client ha fatto join al server
        if ( msg.addrPattern().toString().equals("/join") )
        {

          if ( !playerConnections.containsKey( msg.tcpConnection() ) && !started )
          {

            // add to player connections map 
            playerConnections.put(msg.tcpConnection(), new Player(0, 0));

            println("Server ha aggiunto client alla lista players e invia joinack");
            
            OscMessage joinackMsg = new OscMessage("/joinack");
            oscP5.send(joinackMsg, msg.tcpConnection());
 

            // With numberOfClients at 1, the first join starts the game at once.
            if (playerConnections.keySet().size() == numberOfClients) {
              // trigger hazard :P
              started = true;

              hazard.start();
              
              OscMessage startgameMsg = new OscMessage("/startgame");
              // Carries the joined-client count as an int argument.
              startgameMsg.add(playerConnections.keySet().size());
              sendToAllPlayers(startgameMsg);
              
            }
            
          }
        } else {
          // forwards client messages to the server copy of the player entity
          if ( started && playerConnections.containsKey(msg.tcpConnection()) ) {
            playerConnections.get(msg.tcpConnection()).messageFromClient(msg);
          }
        }
      } else {
        println("Client riceve messaggio dal server.");
        p1.messageFromServer(msg);
        if (msg.addrPattern().toString().equals("/startgame") ) {
          // GESTIONE AVVIO GIOCO     
          started = true;
          gameWorld.start();
        }
        if (msg.addrPattern().toString().equals("/status")) {
          // aggiornamento della situazione di gioco
        }
      }
    }

    /**
     * The server has no world, so it skips rendering.
     */
    public void draw() {
      // render grafica
      if ( !isServer ) {
        gameWorld.draw();
      }
    }
  }

  /**
   * Walks attackTicks in order: each update in which millis() passes the next tick advances
   * attackNum and sends one message to a random client, for at most three sends.
   */
  class Hazard extends World {
    int[] attackTicks;
    int attackNum;
    GameController gameController;
    Random r;

    Hazard( GameController gameController ) {
      this.gameController = gameController;

      attackTicks = new int[3];
      attackTicks[0] = 0;
      attackTicks[1] = 10;
      attackTicks[2] = 20;

      attackNum = 0;

      r = new Random();
    }

    public void update() {
      // Once all ticks are used, this stops attackNum from indexing past the array.
      if (attackNum >= attackTicks.length) {
        return;
      }

      if (millis() > attackTicks[attackNum]) {
        attackNum++;
        Object tclient = chooseNextTarget();

        OscMessage msg = new OscMessage( "atk ack" );

        gameController.oscP5.send( msg, (TcpClient)tclient );
      }
    }

    /**
     * Random.nextInt needs a positive bound, which holds here because the hazard starts only after
     * joins reach numberOfClients.
     */
    public Object chooseNextTarget() {
      int n = r.nextInt(gameController.playerConnections.size());
      println("Target: " + (n+1));

   
    
      Object[] clients = gameController.playerConnections.keySet().toArray();
      println(clients.length);

      return clients[r.nextInt(clients.length)];
      
    }
  }

  
  /**
   * Positions are the player's position minus half the window, matching the camera's top-left, so
   * the bar sits at screen (30, 60) and the label at (30, 50).
   */
  class Hud {
    Player player;
    String healthStr;

    Hud(Player player) {
      this.player = player;
    }

    public void update() {
      healthStr = str(player.health);
    }

    public void draw() {
      textSize(20);
      fill(255,18,43);
      rect(player.getPosition().x - 500  + 30, player.getPosition().y - 300 + 60, player.health*2, 10);    
      fill(255,255,255);
      text("Health",  player.getPosition().x - 500  + 30, player.getPosition().y - 300 + 50);
      
      if(player.health <= 0){
          print("GAME OVER");
        }
    }
  }

  /**
   * The top-left is recentred on the player every frame; a player at (800, 400) gives (300, 100).
   * The hud is drawn after the camera's own draw.
   */
  class GameCamera extends HCamera {
    Player player;
    Hud hud;

    GameCamera(Player player, Hud hud) {
      this.player = player;
      this.hud = hud;
    }

    public void update() {
    }

    public void draw() {
      setPosition(player.getPosition().x - 500, player.getPosition().y - 300); 
      super.draw();
      hud.draw();
    }
  }

  /**
   * Keeps its own rock and wall lists so that addPlayer can pair each new player with every
   * obstacle.
   */
  class GameWorld extends World {    

    ArrayList<Player> players;
    ArrayList<Rock> rocks;
    ArrayList<Wall> walls;

    GameWorld(HCamera camera) {
      super(po, camera);

      players = new ArrayList<Player>();
      rocks = new ArrayList<Rock>();
      walls = new ArrayList<Wall>();
    }

    public void setup() {
    }

    public void loadMap(Map m) {
      for (Rock r : m.rocks)
      {
        register(r, false);
        rocks.add(r);
      }

      for (Wall w : m.walls)
      {
        register(w, false);
        walls.add(w);
      }
    }

    public void addPlayer(Player p) {
      players.add(p);
      register(p, true);

      for (Rock r : rocks ){
        // Each player and rock pair gets its own collider instance.
        register(p, r, new GameCollider());
      }

      for (Wall w : walls)
      {
        register(p, w, new WallCollider());
      }
    }

    public void draw() {
      background(0);
      super.draw();
    }
  }

  /**
   * Hands off to the base handling only when the circles overlap; for example, radius 16 at (100,
   * 100) and radius 30 at (140, 100) are 40 apart, which is at most 46, so it proceeds.
   */
  class GameCollider extends GenericMassedCollider<Entity,Entity> {
    GameCollider() {
      super(0);
    }

    public void handle(Entity a, Entity b) {
      if(dist(a.getX(), a.getY(), b.getX(), b.getY()) <= a.radius + b.radius) 
      super.handle(a, b);
    }
  }

  class WallCollider extends GenericMassedCollider<Entity,Wall> {
    WallCollider() {
      super(0);
    }

    public void handle(Entity a, Wall b) {
      super.handle(a, b);
    }
  }

  /**
   * Prints once per collider instance; triggered is never set back.
   */
  class TrapTrigger extends GenericMassedCollider<Entity,Trap> {
    boolean triggered = false;

    TrapTrigger() {
      super(0);
    }

    public void handle(Entity a, Trap b) {
      if(!triggered) {
        println("Boom.");
        triggered = !triggered;
      }
    }
  }

  float npchealth = HEALTH;

  /**
   * Velocity traces an ellipse over time, with x amplitude 200 and y amplitude 250, repeating
   * every 2π seconds, and is set before super.update.
   */
  class Npc extends Entity
  {
    Npc(float x, float y) {
      super(x, y, 16);
    }
    
    public void update() {
      getVelocity().x = 200*cos(millis()/1000.0f);
      getVelocity().y = 250*sin(millis()/1000.0f);

      super.update();
    }
  }

  /**
   * A single outer PShape, reloaded by each Rock constructor and shared by all rocks.
   */
  PShape shape;
  class Rock extends Entity{
    float _r;

    Rock(float x, float y, float radius) {
      super(x, y, radius);
      _r = radius;
      shape = loadShape("illustrator2.svg");
    }

    /**
     * The shape is drawn centred on the local origin and scaled to the diameter; a radius of 45
     * gives 90 by 90.
     */
    public void draw() {
      
      noStroke();

      noFill();
      
      _shape.draw();

      shapeMode(CENTER);
      shape(shape, 0,0, 2*_r, 2*_r);
    }
  }

  /**
   * Builds 150 rocks at uniform random positions with radius from 20 up to 70, then four 10-pixel
   * border walls. Overlaps between rocks are not checked.
   */
  class Map
  {
    ArrayList<Rock> rocks = new ArrayList<Rock>();
    ArrayList<Wall> walls = new ArrayList<Wall>();

    Map() {
      for (int i = 0; i < 150; i++)
      {
        addRock(random(MAP_WIDTH), random(MAP_HEIGHT), random(20, 70));
      }

      // Bordi:
      addWall(-10, -10, 10, MAP_HEIGHT);
      addWall(0, -10, MAP_WIDTH, 10);
      addWall(-10, MAP_HEIGHT - 10, MAP_WIDTH, 10);
      addWall(MAP_WIDTH - 10, 0, 10, MAP_HEIGHT);

    }

    public void addRock(float x, float y, float radius)
    {
      Rock r = new Rock(x, y, radius);
      rocks.add(r);
    }

    public void addWall(float x, float y, float w, float h)
    {
      Wall b = new Wall(x, y, w, h);
      walls.add(b);
    }
  }

  // Rappresenta una entità del
  // gioco. Eredita le proprietà della classe
  // MassedBeing.
  class Entity extends MassedBeing { 


    float speed = 200;
    float radius = 50;

    /**
     * The radius field is also read by GameCollider's distance test.
     */
    Entity(float x, float y, float radius) {
      super(new HCircle(HermesMath.makeVector(x, y), radius), new PVector(0, 0, 0), radius, 0.0f);
      this.radius = radius;
    }

    public void draw() {
      println("test");
    }
  }

  class Wall extends MassedBeing {

    Wall(float x, float y, float w, float h) {
      super(new HRectangle(x, y, w, h), new PVector(0, 0, 0), 1000.0f, 0.0f );
    }

    public void update() {
      _position.x = 0;
      _position.y = 0;
    }

    public void draw() {
      fill(30);
      noStroke();
      _shape.draw();
    }
  }

  class Trap extends MassedBeing { 


    /**
     * A strip 100 pixels wide spanning the map height, starting at y = -10.
     */
    Trap(float x) {
      super(new HRectangle(x, -10, 100, MAP_HEIGHT), new PVector(0, 0, 0), 1.0f, 0.0f);
    }

    public void draw() {

    }
  }

  /**
   * xVelocity and yVelocity hold the key-driven speed, copied into the body's velocity after
   * super.update. The finish check fires when x is above 940 and y is between 400 and 600.
   */
  class Player extends Entity {

    float _r = 16;
    PShape _image;


    float xVelocity = 0;
    float yVelocity = 0;
    float speed = 200;

    float health = HEALTH;

    Player(float x, float y) {
      super(x, y, 16);
      
      _image = loadShape("palla.svg");
    }

    /**
     * WASD and the arrow keys map to the same directions in receive; po must already exist.
     */
    public void subscribe() {
      po.subscribe(this, KeyEvent.VK_W);
      po.subscribe(this, KeyEvent.VK_A);
      po.subscribe(this, KeyEvent.VK_S);
      po.subscribe(this, KeyEvent.VK_D);

      po.subscribe(this, KeyEvent.VK_UP);
      po.subscribe(this, KeyEvent.VK_DOWN);
      po.subscribe(this, KeyEvent.VK_LEFT);
      po.subscribe(this, KeyEvent.VK_RIGHT);
    }

    public void update() {
      super.update();      

      getVelocity().x = xVelocity;
      getVelocity().y = yVelocity;

      if ( getPosition().x > 940 && getPosition().y > 400 && getPosition().y < 600 ) {
        println("FINISH");
      }
    }

    public void messageFromClient( OscMessage msg ) {
    }
    
    /**
     * Only logs, whichever message arrives.
     */
    public void messageFromServer( OscMessage msg ) {
      // GESTIONE INFO DAL SERVER
        
        if (msg.addrPattern().toString().equals("/joinack")) {
           println("joinack");
        }
        else if (msg.addrPattern().toString().equals("/startgame")) {
          println("Starting game.");  
        }
        else {
          println(msg);
        }
    
    }

    /**
     * palla.svg is drawn centred, at a diameter of 2*_r = 32.
     */
    public void draw() {
      noStroke();

      noFill();
      
      _shape.draw();
      shapeMode(CENTER);
      shape(_image, 0,0, 2*_r, 2*_r);
    }

    /**
     * Press and release both land here. A press sets one axis to plus or minus speed, then
     * rescales both axes by their directions. Example: holding D (x = 200), pressing W gives
     * y = -200, so x becomes 141.4 and y -141.4. A release puts the other axis back to full speed.
     */
    public void receive( KeyMessage ke )
    {
      int keyCode = ke.getKeyCode();

      if (ke.isPressed() ) {
        if (keyCode == KeyEvent.VK_D || keyCode == KeyEvent.VK_RIGHT) {
          xVelocity = speed;
        }

        if (keyCode == KeyEvent.VK_A || keyCode == KeyEvent.VK_LEFT) {
          xVelocity = -speed;
        }

        if (keyCode == KeyEvent.VK_W || keyCode == KeyEvent.VK_UP) {
          yVelocity = -speed;
        }

        if (keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_DOWN) {
          yVelocity = speed;
        }


        // normalize so diagonal movement keeps the same speed
        float directionLength =  sqrt( pow(Math.signum(yVelocity), 2) + pow (Math.signum(xVelocity), 2) );
        
        // Only signs are used, so the length is 1 or √2; with both axes zero, the division is
        // skipped.
        if( directionLength > 0){
          xVelocity = Math.signum(xVelocity) * speed / directionLength;
          yVelocity = Math.signum(yVelocity) * speed / directionLength;
        }
        
      } else {
       
        // Releasing either horizontal key zeroes x even while the opposite key is still held.
        if (keyCode == KeyEvent.VK_D || keyCode == KeyEvent.VK_RIGHT 
          || keyCode == KeyEvent.VK_A || keyCode == KeyEvent.VK_LEFT)
        {
          xVelocity = 0;
          yVelocity = speed * Math.signum(yVelocity);
        }

        if (keyCode == KeyEvent.VK_W || keyCode == KeyEvent.VK_UP
          || keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_DOWN)
        {
          yVelocity = 0;
          xVelocity = speed * Math.signum(xVelocity);
        }
      }
    }
  }

  /**
   * The sketch class name goes first and the command-line arguments follow it, as PApplet.main
   * expects.
   */
  public static void main(String args[]) {
    String[] appletArgs = new String[] { "ggj15" };
    if (args != null) {
      PApplet.main(concat(appletArgs, args));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
