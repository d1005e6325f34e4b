/*
 * A cocos2d layer that loads the current level's tile map and object list, builds a zero-gravity
 * Box2D world from it, and runs a game where a bomb is flung, rolls, and explodes among obstacles,
 * cheese and a cat. Each non-edge body carries a G.bodyUserData that links it to its sprite and
 * holds its type, animation counter, life count and state. The constructor builds everything, then
 * schedules tick. tick steps the world and advances per-type state machines, some of whose states,
 * such as CHEESE_EATEN_STATE or BOX_BREAK_STATE, are never set in this class. Touch handlers arm
 * and launch the bomb or scroll the layer. onExit tears down bodies, sprites and the world.
 */
package com.peldeTia;

import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.peldeTia.G.OBJECT_STATE;
import com.peldeTia.G.OBJECT_TYPE;
import com.peldeTia.G.bodyUserData;

import java.util.Iterator;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCTMXTiledMap;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * Sprites live in layer pixels and bodies in Box2D meters; every conversion divides or multiplies
 * by PTM_RATIO.
 */
public class Box2dView extends CCLayer {

	/**
	 * Nothing in this class assigns this field, but tick dereferences it on every call and calls
	 * lifeIconAnimationWithIdx, viewGameOverView and restartGame on it, so it must be set before
	 * the first tick.
	 */
	static GameScene m_pGameScene;

	/**
	 * Every sprite frame in this layer is looked up by name in this shared cache.
	 */
	private CCSpriteFrameCache spFrmCache = CCSpriteFrameCache
			.sharedSpriteFrameCache();
	/**
	 * Pixels per meter: a sprite at x = 160 px maps to a body at x = 5 m, and a body at 2.5 m maps
	 * back to 80 px.
	 */
	static private final int PTM_RATIO = 32;

	/**
	 * Created in the constructor, stepped in tick, walked by moveBody and releaseResources, and
	 * disposed last in releaseResources; no call may use it after that.
	 */
	private World world;

	/**
	 * Map size in screen pixels after scaling; m_mapHeight bounds the vertical scroll in
	 * ccTouchesMoved and the camera follow in tick.
	 */
	private float m_mapWidth;
	float m_mapHeight;

	private CCTMXTiledMap m_pBGMap;
	/**
	 * Holds the last touch point in GL coordinates; it is the launch start point while the bomb is
	 * armed and the previous point while scrolling.
	 */
	private CGPoint m_ptTouchMove;
	private MyContactListener m_pContactListener;
	/**
	 * The one dynamic body the player launches; tick identifies it by OBJ_MOUSE user data.
	 */
	private Body m_pBombBody;
	/**
	 * True from a touch that begins on the standby bomb until that touch ends; while true,
	 * ccTouchesBegan and ccTouchesMoved ignore input.
	 */
	private boolean m_bMouseTouched;
	private Body m_pCatBody;
	private CCSprite m_pCatSprite;

	/**
	 * Three slots each for cheese, its highlight and its shadow, filled in the order items appear;
	 * a level with a fourth OBJ_STARRING_ITEM throws ArrayIndexOutOfBoundsException in
	 * loadObjects.
	 */
	static CCSprite[] m_pCheese = new CCSprite[3];
	static CCSprite[] m_pCheeseAlpha = new CCSprite[3];
	static CCSprite[] m_pCheeseShadow = new CCSprite[3];

	/**
	 * Reloaded from the cat body on the first tick of each explosion and then read every explosion
	 * tick to drive the cat's death animation.
	 */
	private G.bodyUserData catData = new G.bodyUserData();
	
	/**
	 * Static, so it survives between layer instances; initBackground resets it to 0 and tick
	 * copies it into G.g_nLevelEatenCNum at game over, but nothing in this class increments it.
	 */
	static int m_nAchieveCheeseNum;

	/**
	 * Screen size over a 320x480 layout; these scale the map and object positions, while
	 * G.g_fScaleX and G.g_fScaleY scale sprite and shape sizes.
	 */
	private float scaleX, scaleY;
	/**
	 * Counts ticks before physics starts; tick does nothing but count up until it reaches 65.
	 */
	private int m_nFirstDelay;
	/**
	 * Bomb start position in pixels, used to put the sprite and body back after each explosion.
	 */
	private CGPoint m_ptInitBombPos;
	private CCSprite m_pBombSprite;
	/**
	 * Saved so the cat sprite can be pinned in place while its death frames change.
	 */
	private CGPoint m_ptCatPos;

	/**
	 * Order matters: the world and its listener must exist before initBackground, because
	 * loadObjects creates every body in it.
	 */
	public Box2dView() {

		// Define the gravity vector.
		Vector2 gravity = new Vector2(0.0f, 0.0f);

		// Do we want to let bodies sleep?
		boolean doSleep = true;

		// Construct a world object, which will hold and simulate the rigid
		// bodies.
		world = new World(gravity, doSleep);

		// Set up contact listener.
		m_pContactListener = new MyContactListener();
		world.setContactListener(m_pContactListener);

		// Continuous collision keeps the fast, fully elastic bomb from passing through thin
		// obstacles between steps.
		world.setContinuousPhysics(true);

		// Reads the level, builds the map and all bodies; the one-second moveBody call below then
		// aligns static bodies with their sprites.
		initBackground();
		
		// Sync the bodies with their sprites after a one second delay.
		this.runAction(CCSequence.actions(CCDelayTime.action(1.0f),
				CCCallFunc.action(this, "moveBody")));
		// Physics does not begin on the first call; tick waits out m_nFirstDelay first.
		this.schedule("tick", G.g_rInterval);

		// Touch registration goes through registerWithTouchDispatcher below.
		setIsTouchEnabled(true);
	}

	/**
	 * Must run before any body or sprite exists, since it fills G.g_levelInfo and the map size
	 * that loadObjects needs.
	 */
	private void initBackground() {

		// Fills G.g_levelInfo, which is read for the tile map path here and for the object list in
		// loadObjects.
		G.readLevelInfo();

		String levelBgStrKey = G.g_levelInfo.m_pTileMapPath + ".tmx";
		
		// Load the level's tile map as the background.
		m_pBGMap = CCTMXTiledMap.tiledMap(levelBgStrKey);

		// For example, a 480x800 screen gives scaleX 1.5 and scaleY 800/480 ≈ 1.667.
		scaleX = G.g_nWidth / 320f;
		scaleY = G.g_nHeight / 480f;

		m_pBGMap.setScaleX(scaleX);
		m_pBGMap.setScaleY(scaleY);
		this.addChild(m_pBGMap, 0);

		// For example, a map 320x960 in content size on that screen is 480 px wide and 1600 px
		// tall.
		m_mapHeight = m_pBGMap.getContentSize().height * scaleY;
		m_mapWidth = m_pBGMap.getContentSize().width * scaleX;

		// Both counters reset here, so a restarted level starts with a fresh spawn delay and a
		// zero cheese count.
		m_nFirstDelay = 0;
		m_nAchieveCheeseNum = 0;

		// Needs m_mapWidth and m_mapHeight, which it uses for the boundary edges.
		loadObjects();

	}

	/**
	 * Four static edge bodies without user data enclose the map, then one sprite and body is made
	 * per level object, chosen by its name string.
	 */
	private void loadObjects() {

		// Create edges around the entire map.
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.type = BodyType.StaticBody;
		EdgeShape groundBox = new EdgeShape();
		Body groundBody;

		// Bottom edge, along y = 0 from x = 0 to the map width.
		groundBodyDef.position.set(0.0f, 0.0f);
		groundBox.set(new Vector2(0.0f, 0.0f),
				new Vector2(m_mapWidth / PTM_RATIO, 0.0f));
		groundBody = world.createBody(groundBodyDef);
		groundBody.createFixture(groundBox, 0.0f);

		// Top edge, along the map height.
		groundBodyDef.position.set(0.0f, 0.0f);
		groundBox.set(new Vector2(0.0f, m_mapHeight / PTM_RATIO),
				new Vector2(m_mapWidth / PTM_RATIO, m_mapHeight / PTM_RATIO));
		groundBody = world.createBody(groundBodyDef);
		groundBody.createFixture(groundBox, 0.0f);

		// Left edge, from the top down to the origin.
		groundBodyDef.position.set(0.0f, 0.0f);
		groundBox.set(new Vector2(0.0f, m_mapHeight / PTM_RATIO), new Vector2(
				0.0f, 0.0f));
		groundBody = world.createBody(groundBodyDef);
		groundBody.createFixture(groundBox, 0.0f);

		groundBodyDef.position.set(0.0f, 0.0f);
		// Right edge, from the map's top-right corner down to x = G.g_nWidth / PTM_RATIO at y = 0;
		// the two x values coincide when the map's scaled width equals the screen width.
		groundBox.set(new Vector2(m_mapWidth / PTM_RATIO, m_mapHeight
				/ PTM_RATIO), new Vector2(G.g_nWidth / PTM_RATIO, 0.0f));
		groundBody = world.createBody(groundBodyDef);
		groundBody
				.createFixture(groundBox,
						0.0f);

		// Next free slot in the static cheese arrays; advanced once per item.
		int cheeseCount = 0;
		// Objects whose name matches none of the branches below get neither sprite nor body.
		for (int i = 0; i < G.g_levelInfo.m_nObjectNum; i++) {

			BodyDef bodyDef = new BodyDef();
			FixtureDef fixtureDef = new FixtureDef();
			G.bodyUserData data = new G.bodyUserData();
			CCSprite userSprite;
			CCRepeatForever repeat;
			CGPoint tmpAniPos;
			CCMoveTo actionMove;
			CCMoveTo actionMoveBack;
			Body body;
			String tmpStr = G.g_levelInfo.m_aObjectArray[i].m_pObjectName;
			// Positions are stored in the 320x480 layout and scaled to screen pixels here.
			float bodyPosX = G.g_levelInfo.m_aObjectArray[i].m_fObjectPosX
					* scaleX;
			float bodyPosY = G.g_levelInfo.m_aObjectArray[i].m_fObjectPosY
					* scaleY;

			// Each branch below reuses this meter position for its body.
			bodyDef.position.set(bodyPosX / PTM_RATIO, bodyPosY / PTM_RATIO);

			// The cat is a static box whose state tick watches for CAT_BOMB_STATE during an
			// explosion.
			if (tmpStr.equals("OBJ_STARRING_CAT")) {

				m_pCatSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_cat_laugh0001.png"));

				m_pCatSprite.setPosition(bodyPosX, bodyPosY);

				m_pCatSprite.setScaleX(G.g_fScaleX);
				m_pCatSprite.setScaleY(G.g_fScaleY);

				// Kept so the death animation in tick can reset the sprite's position after every
				// frame change.
				m_ptCatPos = m_pCatSprite.getPosition();
				// Tag 1 for the cat here and tag 2 for the bomb below.
				this.addChild(m_pCatSprite, 2, 1);

				// Create cat body
				bodyDef.type = BodyType.StaticBody;
				m_pCatBody = world.createBody(bodyDef);

				// Create polygon on cat.
				float tmpS2BWidth = G.g_fScaleX * m_pCatSprite.getTextureRect().size.width / 2.5f;
				// setAsBox takes half extents, so dividing by 2.5 makes a box 80% of the scaled
				// sprite: a 100 px wide sprite at scale 1 gets a 40 px half width, 1.25 m.
				float tmpS2BHeight = G.g_fScaleY * m_pCatSprite.getTextureRect().size.height / 2.5f;

				PolygonShape dynamicBox = new PolygonShape();
				dynamicBox.setAsBox(tmpS2BWidth / PTM_RATIO, tmpS2BHeight / PTM_RATIO);

				fixtureDef.shape = dynamicBox;
				fixtureDef.density = 1.0f;
				m_pCatBody.createFixture(fixtureDef);

				// Cat body userData setting.
				data.m_pBodySprite = m_pCatSprite;
				data.m_nType = OBJECT_TYPE.OBJ_CAT;
				data.m_nAniIdx = 0;
				data.m_nObjLifeNum = 0;
				data.m_nObjState = OBJECT_STATE.CAT_LAUGH_STATE;
				m_pCatBody.setUserData(data);

			} else if (tmpStr.equals("OBJ_STARRING_BOMB")) {

				m_pBombSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("effect_bomb_gen0001.png"));
				m_pBombSprite.setPosition(bodyPosX, bodyPosY);

				// One uniform scale, the smaller of the two, keeps the round bomb round;
				// getRectOfSprite relies on its x and y scales being equal.
				float scale = Math.min(G.g_fScaleX, G.g_fScaleY);
				m_pBombSprite.setScale(scale);

				m_ptInitBombPos = m_pBombSprite.getPosition();
				this.addChild(m_pBombSprite, 2, 2);

				// Create mouse body.
				bodyDef.type = BodyType.DynamicBody;
				m_pBombBody = world.createBody(bodyDef);

				// Create circle on mouse.
				float tmpS2BWidth = G.g_fScaleX * m_pBombSprite.getTextureRect().size.width / 96f;
				CircleShape dynamicBox = new CircleShape();
				dynamicBox.setRadius(tmpS2BWidth);

				fixtureDef.shape = dynamicBox;
				fixtureDef.density = 1.0f;
				fixtureDef.friction = 0.0f;//摩擦
				// Zero friction and full restitution let the bomb bounce without losing speed, so
				// the 0.997 factor per tick in tick is what slows it down.
				fixtureDef.restitution = 1.0f;// 复原
				m_pBombBody.createFixture(fixtureDef);

				// Mouse body userData setting
				data.m_pBodySprite = m_pBombSprite;
				data.m_nType = OBJECT_TYPE.OBJ_MOUSE;
				data.m_b2bodyType = BodyType.StaticBody;
				data.m_nAniIdx = 0;
				// Three tries: tick subtracts one after each explosion and restarts the game when
				// it reaches 0.
				data.m_nObjLifeNum = 3;
				// The bomb first plays its spawn animation; tick moves it to standby, the only
				// state in which a touch can arm it.
				data.m_nObjState = OBJECT_STATE.MOUSE_GENE_STATE;
				m_pBombBody.setUserData(data);

				// Mouse stays still at first
				m_pBombBody.setLinearVelocity(new Vector2(0.0f, 0.0f));

			} else if (tmpStr.equals("OBJ_STARRING_ITEM")) {

				// Load the shadow of cheese
				m_pCheeseShadow[cheeseCount] = CCSprite
						.sprite(spFrmCache
								.spriteFrameByName("obj_cheese_shadow.png"));
				// Shadow sits G.getY(6) below the cheese and the highlight G.getX(5), G.getY(6)
				// offset from it; all three share z-order 2.
				m_pCheeseShadow[cheeseCount].setPosition(bodyPosX, bodyPosY
						- G.getY(6));

				m_pCheeseShadow[cheeseCount].setScaleX(G.g_fScaleX);
				m_pCheeseShadow[cheeseCount].setScaleY(G.g_fScaleY);

				this.addChild(m_pCheeseShadow[cheeseCount], 2);

				// Load the Alpha channel of cheese
				m_pCheeseAlpha[cheeseCount] = CCSprite
						.sprite(spFrmCache
								.spriteFrameByName("obj_cheese_alpha.png"));

				m_pCheeseAlpha[cheeseCount]
						.setPosition(bodyPosX + G.getX(5), bodyPosY
								+ G.getY(6));

				m_pCheeseAlpha[cheeseCount].setScaleX(G.g_fScaleX);
				m_pCheeseAlpha[cheeseCount].setScaleY(G.g_fScaleY);

				this.addChild(m_pCheeseAlpha[cheeseCount], 2);

				// Load the cheese sprite.
				m_pCheese[cheeseCount] = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_cheese.png"));
				m_pCheese[cheeseCount].setPosition(bodyPosX, bodyPosY);

				m_pCheese[cheeseCount].setScaleX(G.g_fScaleX);
				m_pCheese[cheeseCount].setScaleY(G.g_fScaleY);

				this.addChild(m_pCheese[cheeseCount], 2);

				// Cheese body activity.
				tmpAniPos = CGPoint.ccpAdd(m_pCheese[cheeseCount].getPosition(),
						CGPoint.ccp(0, G.getY(4)));

				// Cheese and highlight rise G.getY(4) and return, 0.5 s each way, forever; each
				// sprite gets its own action object because repeat is rebuilt before each
				// runAction.
				actionMove = CCMoveTo.action(0.5f, tmpAniPos);
				actionMoveBack = CCMoveTo.action(0.5f,
						m_pCheese[cheeseCount].getPosition());
				repeat = CCRepeatForever.action(CCSequence.actions(actionMove,
						actionMoveBack));
				m_pCheese[cheeseCount].runAction(repeat.copy());

				// Cheese alpha activity.
				tmpAniPos = CGPoint.ccpAdd(
						m_pCheeseAlpha[cheeseCount].getPosition(),
						CGPoint.ccp(0, G.getY(4)));

				actionMove = CCMoveTo.action(0.5f, tmpAniPos);
				actionMoveBack = CCMoveTo.action(0.5f,
						m_pCheeseAlpha[cheeseCount].getPosition());
				repeat = CCRepeatForever.action(CCSequence.actions(actionMove,
						actionMoveBack));
				m_pCheeseAlpha[cheeseCount].runAction(repeat);

				// Cheese shadow activity.
				tmpAniPos = CGPoint.ccpSub(
						m_pCheeseShadow[cheeseCount].getPosition(),
						CGPoint.ccp(0, G.getY(4)));
				// The shadow uses ccpSub, so it moves down while the cheese moves up, widening the
				// gap at the top of each bob.
				actionMove = CCMoveTo.action(0.5f, tmpAniPos);
				actionMoveBack = CCMoveTo.action(0.5f,
						m_pCheeseShadow[cheeseCount].getPosition());
				repeat = CCRepeatForever.action(CCSequence.actions(actionMove,
						actionMoveBack));
				m_pCheeseShadow[cheeseCount].runAction(repeat);

				// Must come after the cheese sprite is positioned, since the body takes its
				// position from the sprite.
				createCheeseBodyWithSprite(m_pCheese[cheeseCount]);

				cheeseCount++;

			} else if (tmpStr.equals("OBJ_OBSTACLE_I_100x50")) {

				// The five obstacle branches differ only in frame name, m_nType, life count and
				// how rotation becomes a body angle.
				userSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_i_rect_100x50.png"));
				userSprite.setPosition(bodyPosX, bodyPosY);

				// Sprite rotation is in degrees; the body angle set below converts it to radians,
				// for example 90 to π/2 ≈ 1.571.
				userSprite.setRotation(G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation);

				userSprite.setScaleX(G.g_fScaleX);
				userSprite.setScaleY(G.g_fScaleY);

				this.addChild(userSprite, 1);

				// Create a body and a fixture for physics
				bodyDef.type = BodyType.StaticBody;
				body = world.createBody(bodyDef);

				// Half extents of the box shape.
				float tmpS2BWidth = G.g_fScaleX * userSprite.getTextureRect().size.width / 2.5f;
				float tmpS2BHeight = G.g_fScaleY * userSprite.getTextureRect().size.height / 2.5f;

				// Create a polygon shape.
				PolygonShape dynamicBox = new PolygonShape();
				dynamicBox.setAsBox(tmpS2BWidth / PTM_RATIO, tmpS2BHeight / PTM_RATIO);

				fixtureDef.shape = dynamicBox;

				fixtureDef.density = 1.0f;
				body.createFixture(fixtureDef);

				// Set userdata
				data.m_pBodySprite = userSprite;
				data.m_nType = OBJECT_TYPE.OBJ_I;
				data.m_nAniIdx = 0;
				data.m_nObjLifeNum = 0;
				body.setUserData(data);

				// Set fixture rotation for Box2D.
				body.setTransform(
						body.getPosition(),
						(float) ((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation * Math.PI) / 180.0));

			} else if (tmpStr.equals("OBJ_OBSTACLE_100x100")) {

				userSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_rect_100x100_01.png"));
				userSprite.setPosition(bodyPosX, bodyPosY);

				userSprite.setRotation(G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation);

				userSprite.setScaleX(G.g_fScaleX);
				userSprite.setScaleY(G.g_fScaleY);

				this.addChild(userSprite, 1);

				// Create a body and a fixture for physics
				bodyDef.type = BodyType.StaticBody;
				body = world.createBody(bodyDef);

				// Half extents of the box shape.
				float tmpS2BWidth = G.g_fScaleX * userSprite.getTextureRect().size.width / 2.5f;
				float tmpS2BHeight = G.g_fScaleY * userSprite.getTextureRect().size.height / 2.5f;

				// Create a polygon shape.
				PolygonShape dynamicBox = new PolygonShape();
				dynamicBox.setAsBox(tmpS2BWidth / PTM_RATIO, tmpS2BHeight / PTM_RATIO);

				fixtureDef.shape = dynamicBox;

				fixtureDef.density = 1.0f;
				body.createFixture(fixtureDef);

				// Set userdata
				data.m_pBodySprite = userSprite;
				// tick replaces a box in BOX_BREAK_STATE with three wood fragments and destroys
				// its body.
				data.m_nType = OBJECT_TYPE.OBJ_BOX;
				data.m_nAniIdx = 0;
				data.m_nObjLifeNum = 0;
				body.setUserData(data);

				// Set fixture rotation for Box2D.
				body.setTransform(
						body.getPosition(),
						(float) ((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation * Math.PI) / 180.0));

			} else if (tmpStr.equals("OBJ_OBSTACLE_100x100_02")) {

				userSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_rect_100x100_02.png"));
				userSprite.setPosition(bodyPosX, bodyPosY);

				userSprite.setRotation(G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation);

				userSprite.setScaleX(G.g_fScaleX);
				userSprite.setScaleY(G.g_fScaleY);

				this.addChild(userSprite, 1);

				// Create a body and a fixture for physics
				bodyDef.type = BodyType.StaticBody;
				body = world.createBody(bodyDef);

				// Half extents of the box shape.
				float tmpS2BWidth = G.g_fScaleX * userSprite.getTextureRect().size.width / 2.5f;
				float tmpS2BHeight = G.g_fScaleY * userSprite.getTextureRect().size.height / 2.5f;

				// Create a polygon shape.
				PolygonShape dynamicBox = new PolygonShape();
				dynamicBox.setAsBox(tmpS2BWidth / PTM_RATIO, tmpS2BHeight / PTM_RATIO);

				fixtureDef.shape = dynamicBox;

				fixtureDef.density = 1.0f;
				body.createFixture(fixtureDef);

				// Set userdata
				data.m_pBodySprite = userSprite;
				data.m_nType = OBJECT_TYPE.OBJ_IRON_BOX;
				data.m_nAniIdx = 0;
				// Life 2: when tick sees BOX_BREAK_STATE with life 1, it turns the iron box into
				// an ordinary OBJ_BOX.
				data.m_nObjLifeNum = 2;
				body.setUserData(data);

				// Set fixture rotation for Box2D.
				body.setTransform(
						body.getPosition(),
						(float) ((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation * Math.PI) / 180.0));

			} else if (tmpStr.equals("OBJ_OBSTACLE_WALL")) {

				userSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_w_rect_100x50.png"));
				userSprite.setPosition(bodyPosX, bodyPosY);

				userSprite.setRotation(G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation);

				userSprite.setScaleX(G.g_fScaleX);
				userSprite.setScaleY(G.g_fScaleY);

				this.addChild(userSprite, 1);

				// Create a body and a fixture for physics
				bodyDef.type = BodyType.StaticBody;
				body = world.createBody(bodyDef);

				// Half extents of the box shape.
				float tmpS2BWidth = G.g_fScaleX * userSprite.getTextureRect().size.width / 2.5f;
				float tmpS2BHeight = G.g_fScaleY * userSprite.getTextureRect().size.height / 2.5f;

				// Create a polygon shape.
				PolygonShape dynamicBox = new PolygonShape();
				dynamicBox.setAsBox(tmpS2BWidth / PTM_RATIO, tmpS2BHeight / PTM_RATIO);

				fixtureDef.shape = dynamicBox;

				fixtureDef.density = 1.0f;
				body.createFixture(fixtureDef);

				// Set userdata
				data.m_pBodySprite = userSprite;
				data.m_nType = OBJECT_TYPE.OBJ_FRIC_PAN;
				data.m_nAniIdx = 0;
				data.m_nObjLifeNum = 0;
				body.setUserData(data);

				// Set fixture rotation for Box2D.
				if (G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation % 10 != 0) {
					body.setTransform(
							body.getPosition(),
							(float) (((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation + 90) * Math.PI) / 180.0));
				} else
					body.setTransform(
							body.getPosition(),
							(float) ((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation * Math.PI) / 180.0));

			} else if (tmpStr.equals("OBJ_SPECIAL_BRICK_01")) {

				userSprite = CCSprite.sprite(spFrmCache
						.spriteFrameByName("obj_fragile_bounce_100x50_01.png"));
				userSprite.setPosition(bodyPosX, bodyPosY);

				userSprite.setRotation(G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation);

				userSprite.setScaleX(G.g_fScaleX);
				userSprite.setScaleY(G.g_fScaleY);

				this.addChild(userSprite, 1);

				// Create a body and a fixture for physics
				bodyDef.type = BodyType.StaticBody;
				body = world.createBody(bodyDef);

				// Half extents of the box shape.
				float tmpS2BWidth = G.g_fScaleX * userSprite.getTextureRect().size.width / 2.5f;
				float tmpS2BHeight = G.g_fScaleY * userSprite.getTextureRect().size.height / 2.5f;

				// Create a polygon shape.
				PolygonShape dynamicBox = new PolygonShape();
				dynamicBox.setAsBox(tmpS2BWidth / PTM_RATIO, tmpS2BHeight / PTM_RATIO);

				fixtureDef.shape = dynamicBox;

				fixtureDef.density = 1.0f;
				body.createFixture(fixtureDef);

				// Set userdata
				data.m_pBodySprite = userSprite;
				// In TEMP_PAN_COLLIDE_STATE, tick plays four fracture frames on this brick and
				// then removes it.
				data.m_nType = OBJECT_TYPE.OBJ_TEMP_FRIC_PAN;
				data.m_nAniIdx = 0;
				data.m_nObjLifeNum = 0;
				body.setUserData(data);

				// Set fixture rotation for Box2D.
				if (G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation % 10 != 0) {
					body.setTransform(
							body.getPosition(),
							(float) (((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation + 90) * Math.PI) / 180.0));
				} else
					body.setTransform(
							body.getPosition(),
							(float) ((G.g_levelInfo.m_aObjectArray[i].m_nObjectRotation * Math.PI) / 180.0));

			}

		}

	}

	/**
	 * Builds a static triangular body at the sprite's position and links it to the sprite through
	 * OBJ_CHEESE user data in CHEESE_NORMAL_STATE.
	 */
	private void createCheeseBodyWithSprite(CCSprite sprite) {

		// Cheese
		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		G.bodyUserData data = new G.bodyUserData();
		// Define the static body. We set its position and call the body
		// factory.
		bodyDef.type = BodyType.StaticBody;
		bodyDef.position.set(sprite.getPosition().x / PTM_RATIO, sprite
				.getPosition().y / PTM_RATIO);
		Body body = world.createBody(bodyDef);

		// Unlike the obstacle boxes, the full scaled sprite size is used, converted straight to
		// meters.
		float tmpS2BWidth = G.g_fScaleX * sprite.getTextureRect().size.width / PTM_RATIO;
		float tmpS2BHeight = G.g_fScaleY * sprite.getTextureRect().size.height / PTM_RATIO;
		
		// Triangle shape for the cheese.
		Vector2[] vertices = new Vector2[3];
		// Base at −h/3 and apex at 2h/3 put the triangle's centroid on the body origin; a 32x30 px
		// sprite at scale 1 gives (−0.5, −0.3125), (0.5, −0.3125) and (0, 0.625) m.
		vertices[0] = new Vector2(-1 * tmpS2BWidth / 2, tmpS2BHeight / 3f * -1);
		vertices[1] = new Vector2(tmpS2BWidth / 2f, tmpS2BHeight / 3f * -1);
		vertices[2] = new Vector2(0/2f, 2f * tmpS2BHeight / 3f);
		PolygonShape dynamicBox = new PolygonShape();
		dynamicBox.set(vertices);

		fixtureDef.shape = dynamicBox;

		// Density does not affect a static body.
		fixtureDef.density = 0f;
		body.createFixture(fixtureDef);

		// Set user data
		data.m_pBodySprite = sprite;
		data.m_nType = OBJECT_TYPE.OBJ_CHEESE;
		data.m_nAniIdx = 0;
		data.m_nObjLifeNum = 0;
		data.m_nObjState = OBJECT_STATE.CHEESE_NORMAL_STATE;
		// tick finds cheese through this user data and compares m_pBodySprite against m_pCheese to
		// find its highlight and shadow.
		body.setUserData(data);

	}

	/**
	 * Spawns three dynamic triangle fragments, small, mid and large, at a point given in meters,
	 * such as a body position. bMetal picks the artwork only; every fragment is tagged
	 * OBJ_FRAGMENT_WOOD_1, so tick moves and removes them the same way.
	 */
	private void createBoxFragmentBody(Vector2 point, boolean bMetal) {

		// Each pass of the loop, with i from 0 to 2, assigns one of the six frames, so the sprite
		// is never null by the time it is scaled.
		CCSprite userSprite = null;
		// The sprite is not positioned here; tick places it at its body's position on the next
		// step.
		for (int i = 0; i < 3; i++) {

			BodyDef bodyDef = new BodyDef();
			FixtureDef fixtureDef = new FixtureDef();
			G.bodyUserData data = new G.bodyUserData();

			bodyDef.type = BodyType.DynamicBody;
			bodyDef.position.set(point.x, point.y);

			Body body = world.createBody(bodyDef);
			if (i == 0) {
				if (bMetal)
					userSprite = CCSprite
							.sprite(spFrmCache
									.spriteFrameByName("effect_fragment_metal_small.png"));
				else
					userSprite = CCSprite
							.sprite(spFrmCache
									.spriteFrameByName("effect_fragment_wood_small.png"));
			} else if (i == 1) {
				if (bMetal)
					userSprite = CCSprite
							.sprite(spFrmCache
									.spriteFrameByName("effect_fragment_metal_mid.png"));
				else
					userSprite = CCSprite
							.sprite(spFrmCache
									.spriteFrameByName("effect_fragment_wood_mid.png"));
			} else if (i == 2) {
				if (bMetal)
					userSprite = CCSprite
							.sprite(spFrmCache
									.spriteFrameByName("effect_fragment_metal_large.png"));
				else
					userSprite = CCSprite
							.sprite(spFrmCache
									.spriteFrameByName("effect_fragment_wood_large.png"));
			}

			userSprite.setScaleX(G.g_fScaleX);
			userSprite.setScaleY(G.g_fScaleY);
			// Z-order 3 draws fragments above the obstacles at 1 and the bomb at 2.
			addChild(userSprite, 3);

			// Triangle shape for the fragment.
			float tmpS2BWidth = G.g_fScaleX * userSprite.getTextureRect().size.width / PTM_RATIO;
			float tmpS2BHeight = G.g_fScaleY * userSprite.getTextureRect().size.height / PTM_RATIO;
			Vector2[] vertices = new Vector2[3];
			// Base at −0.3h and apex at 0.6h put the centroid on the body origin, the same rule as
			// the cheese triangle with other proportions.
			vertices[0] = new Vector2(tmpS2BWidth / 2 * -1, -0.3f * tmpS2BHeight);
			vertices[1] = new Vector2(tmpS2BWidth / 2, -0.3f * tmpS2BHeight);
			vertices[2] = new Vector2(0, 0.6f * tmpS2BHeight);
			PolygonShape dynamicBox = new PolygonShape();
			dynamicBox.set(vertices);

			fixtureDef.shape = dynamicBox;

			fixtureDef.density = 1.0f;
			fixtureDef.friction = 0.8f;// friction;
			// High friction and near-full restitution make fragments bounce hard; tick removes
			// them once they slow below 10 m/s.
			fixtureDef.restitution = 0.95f;

			body.createFixture(fixtureDef);
			// createFixture keeps its own copy of the shape, so the local PolygonShape can be
			// freed right away.
			dynamicBox.dispose();

			// Set user data
			data.m_pBodySprite = userSprite;
			data.m_nType = OBJECT_TYPE.OBJ_FRAGMENT_WOOD_1;
			data.m_nAniIdx = 0;
			data.m_nObjLifeNum = 0;
			body.setUserData(data);
			// Set fixture rotation for Box2D.
			body.setTransform(body.getPosition(), 0.0f);

			// Each component is uniform in ±40 m/s. A draw of (0.1, 0.1) gives (4, 4), a speed of
			// about 5.66, so that fragment is removed on the next tick.
			body.setLinearVelocity(new Vector2(MathUtils
					.random(-1.0f, 1.0f) * 40.0f, MathUtils.random(-1.0f, 1.0f) * 40.0f));
		}
	}

	/**
	 * Priority 0 with swallowing on: touches this layer claims are not passed to lower-priority
	 * handlers.
	 */
	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	/**
	 * Arms a launch when the touch lands on the standby bomb; any other touch only records a start
	 * point for scrolling. Returns false while a launch is already armed.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {

		if (m_bMouseTouched == true)
			return false;

		// Transform the screen coordinates into gl coordinates.
		CGPoint touchLocation = CGPoint.ccp(event.getX(), event.getY());
		// Converts to GL coordinates, with y up.
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);

		// getRectOfSprite measures y from the top of the screen, so the touch y is flipped to
		// match, after the map's scroll is taken off it.
		if (CGRect.containsPoint(getRectOfSprite(m_pBombSprite),
				CGPoint.ccp(touchLocation.x - getPosition().x,
						G.g_nHeight - (touchLocation.y - getPosition().y)))) {

			bodyUserData tmpData = (G.bodyUserData) m_pBombBody.getUserData();
			// Touching the bomb outside standby, such as during its spawn or roll, does nothing.
			if (tmpData != null
					&& tmpData.m_nObjState == OBJECT_STATE.MOUSE_STANDBY_STATE) {

				m_bMouseTouched = true;

			}

		}

		// This start point is used for the launch direction; for a scroll, each move takes it on.
		m_ptTouchMove = touchLocation;

		// Returns true for every touch not rejected above, whether it hit the bomb or not.
		return true;
	}

	/**
	 * Scrolls the layer vertically, clamped so the map always covers the screen; does nothing
	 * while a launch is armed, so aiming cannot scroll.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {

		if (m_bMouseTouched == true)
			return false;

		// Transform the screen coordinates into gl coordinates.
		CGPoint touchLocation = CGPoint.ccp(event.getX(), event.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);

		// Only vertical finger movement since the last event scrolls the layer.
		CGPoint finger = CGPoint.ccp(0, touchLocation.y - m_ptTouchMove.y);
		m_ptTouchMove = touchLocation;
		// The layer's y must stay between G.g_nHeight − m_mapHeight and 0. With an 800 px screen
		// and a 1600 px map, the range is −800 to 0; at −790, a −20 move would give −810, so it is
		// dropped and the layer stays put.
		CGPoint pos = getPosition();
		// Scroll vertically only while the map stays within the screen.
		if (pos.y + finger.y > 0) {

		} else if (pos.y + finger.y < G.g_nHeight - m_mapHeight) {

		} else {
			// moveBody then reapplies each static body's transform from its sprite.
			setPosition(CGPoint.ccpAdd(pos, finger));
			moveBody();
		}

		return true;
	}

	/**
	 * Launches the armed bomb toward the release point at a fixed speed; a touch that did not arm
	 * a launch returns false.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {

		// Transform the screen coordinates into gl coordinates.
		CGPoint touchLocation = CGPoint.ccp(event.getX(), event.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);

		if (m_bMouseTouched == true) {

			// Length of the drag from press to release, in GL pixels.
			float distance = (float) Math.sqrt(Math.pow(touchLocation.x
					- m_ptTouchMove.x, 2)
					+ Math.pow(touchLocation.y - m_ptTouchMove.y, 2));
			// A zero-length drag launches nothing but still disarms, and the bomb stays in
			// standby.
			if (distance != 0) {
				// The unit direction is scaled to 30 × G.g_fScaleX m/s on both axes. Pressing at
				// (100,100) and releasing at (130,140) at scale 1 gives distance 50 and velocity
				// (18, 24), speed 30.
				float tmpX = G.g_fScaleX * 30 * (touchLocation.x - m_ptTouchMove.x)
						/ distance;
				float tmpY = G.g_fScaleX * 30 * (touchLocation.y - m_ptTouchMove.y)
						/ distance;

				bodyUserData tmpData = (bodyUserData) m_pBombBody
						.getUserData();
				if (tmpData != null) {

					m_pBombBody.setLinearVelocity(new Vector2(tmpX, tmpY));
					tmpData.m_nObjState = OBJECT_STATE.MOUSE_BOWL_STATE;
					tmpData.m_nAniIdx = 0;
				}

			}

			// Disarms in every armed case, so the next touch is handled afresh.
			m_bMouseTouched = false;

		} else
			return false;

		return true;

	}

	/**
	 * Builds the sprite's scaled bounds with y measured down from the top of the screen, the frame
	 * ccTouchesBegan flips its touch into. The y offset uses the x scale, which matches for the
	 * uniformly scaled bomb.
	 */
	private CGRect getRectOfSprite(CCSprite aSprite) {

		// Origin is the centre minus half the scaled size; for example, a 64x64 bomb at scale 1
		// centred at (160, 100) on an 800 px tall screen gives (128, 668, 64, 64).
		CGRect tmpRect = CGRect.make(aSprite.getPosition().x
				- aSprite.getContentSize().width * aSprite.getScaleX() / 2,
				(G.g_nHeight - aSprite.getPosition().y)
						- aSprite.getContentSize().height * aSprite.getScaleX()
						/ 2, aSprite.getContentSize().width
						* aSprite.getScaleX(), aSprite.getContentSize().height
						* aSprite.getScaleY());

		return tmpRect;
	}

	/**
	 * The per-frame loop: after the start delay, it steps the world once and then walks every body
	 * with user data, dispatching on m_nType. Each state machine counts in m_nAniIdx and uses
	 * m_nAniIdx / n to hold each animation frame for n ticks.
	 */
	public void tick(float dt) {

		// Bring main menu to front all the time.
		m_pGameScene.reorderChild(m_pGameScene.m_pMainMenu, 20);
		
		// Physics and animation start only on the 66th call.
		if (m_nFirstDelay < 65)
			m_nFirstDelay++;
		else {
			// Each step uses the fixed G.g_rWorldInterval rather than dt, so simulated time
			// advances by the same amount every tick.
			int velocityIterations = 8;
			int positionIterations = 1;

			// Step the world while holding its lock.
			synchronized (world) {
				// Locking on the world excludes any other code that also synchronizes on it.
				world.step(G.g_rWorldInterval, velocityIterations,
						positionIterations);
			}

			// Iterates a snapshot so the branches below can destroy bodies mid-walk.
			Iterator<Body> arrayBody = bodies();

			while (arrayBody.hasNext()) {

				Body b = arrayBody.next();

				if (b.getUserData() != null) {

					bodyUserData userData = (bodyUserData) b.getUserData();

					// The bomb loses 0.3% of its speed per tick, so after 100 ticks it has
					// 0.997^100 ≈ 0.74 of its launch speed.
					if (userData.m_nType == OBJECT_TYPE.OBJ_MOUSE) {

						b.setLinearVelocity(new Vector2(
								b.getLinearVelocity().x * 0.997f, b
										.getLinearVelocity().y * 0.997f));

						// Spawn: 18 frames held 3 ticks each (m_nAniIdx 1 to 53), with touch
						// disabled from the first tick; at 54 touch is re-enabled and the bomb
						// goes to standby.
						if (userData.m_nObjState == OBJECT_STATE.MOUSE_GENE_STATE) {

							userData.m_nAniIdx++;

							if (userData.m_nAniIdx == 1) {

								setIsTouchEnabled(false);

								if (G.g_nSoundFlag == 1)
									SoundEngine.sharedEngine().playEffect(
											CCDirector.sharedDirector()
													.getActivity(),
											R.raw.sfx_mouse_appear01);

							}

							// For example, m_nAniIdx 53 gives 53/3 = 17, so frame 18 is the last
							// one shown.
							if (userData.m_nAniIdx / 3 < 18) {
								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format(
														"effect_bomb_gen%04d.png",
														userData.m_nAniIdx / 3 + 1)));

							} else {

								m_pGameScene.lifeIconAnimationWithIdx(3);
								setIsTouchEnabled(true);

								userData.m_nObjState = OBJECT_STATE.MOUSE_STANDBY_STATE;
								userData.m_nAniIdx = 0;

							}

						}

						else if (userData.m_nObjState == OBJECT_STATE.MOUSE_STANDBY_STATE) {

							userData.m_nAniIdx++;

							// Idle loop: blink frames 1–4 for m_nAniIdx 1–11, idle frames 1–3 for
							// 12–20, idle 3 back to 1 for 21–29, then no change until m_nAniIdx/3
							// exceeds 40 at 123, when the counter resets and the cycle repeats.
							if (userData.m_nAniIdx / 3 < 4) {
								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format(
														"obj_bomb_blink_%04d.png",
														userData.m_nAniIdx / 3 + 1)));

							} else if (userData.m_nAniIdx / 3 < 7) {

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format(
														"obj_bomb_idle_%04d.png",
														userData.m_nAniIdx / 3 - 3)));

							} else if (userData.m_nAniIdx / 3 < 10) {

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format(
														"obj_bomb_idle_%04d.png",
														10 - (userData.m_nAniIdx / 3))));

							} else if (userData.m_nAniIdx / 3 > 40) {

								// Staying in standby with a zeroed counter restarts the
								// blink-and-idle cycle.
								userData.m_nObjState = OBJECT_STATE.MOUSE_STANDBY_STATE;
								userData.m_nAniIdx = 0;

							}

						} else if (userData.m_nObjState == OBJECT_STATE.MOUSE_BOWL_STATE) {

							// Rolling: 31 frames held 2 ticks each (m_nAniIdx 1 to 61), after
							// which the counter resets so the roll animation loops as long as the
							// bomb moves.
							userData.m_nAniIdx++;

							if (userData.m_nAniIdx / 2 < 31) {

								// Every fifth tick drops a track mark at the bomb's pixel
								// position, turned along its velocity; each mark fades over 8 s.
								if (userData.m_nAniIdx % 5 == 0) {
									CCSprite trackSp = CCSprite
											.sprite(spFrmCache
													.spriteFrameByName("uii_mouse_track.png"));
									trackSp.setPosition(
											b.getPosition().x * PTM_RATIO, b
													.getPosition().y
													* PTM_RATIO);
									// atan(vx/vy) plus 180 when vy < 0 gives the heading in
									// degrees. For v = (1, −1): atan(−1) = −45, +180 = 135.
									if (b.getLinearVelocity().y != 0)
										trackSp.setRotation((float) Math
												.toDegrees(Math.atan(b
														.getLinearVelocity().x
														/ b.getLinearVelocity().y)));
									if (b.getLinearVelocity().y < 0)
										trackSp.setRotation(trackSp
												.getRotation() + 180);

									// The extra 180 turns the track mark opposite to the bomb
									// sprite, which gets the same heading without it; with vy = 0,
									// the mark's rotation becomes 180.
									trackSp.setRotation(trackSp.getRotation()
											+ 180);

									trackSp.setScaleX(G.g_fScaleX);
									trackSp.setScaleY(G.g_fScaleY);

									addChild(trackSp, 1);

									trackSp.runAction(CCFadeOut.action(8f));
								}

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String
														.format("obj_bomb%04d.png",
																userData.m_nAniIdx / 2 + 1)));

							} else {

								userData.m_nObjState = OBJECT_STATE.MOUSE_BOWL_STATE;
								userData.m_nAniIdx = 0;

							}

						} else if (userData.m_nObjState == OBJECT_STATE.MOUSE_COLLID_STATE) {

							// Three warp frames held 3 ticks each (m_nAniIdx 1 to 8), then the
							// bomb returns to rolling.
							userData.m_nAniIdx++;

							if (userData.m_nAniIdx / 3 < 3) {

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format(
														"obj_warp_%04d.png",
														userData.m_nAniIdx / 3 + 1)));

							} else {

								userData.m_nObjState = OBJECT_STATE.MOUSE_BOWL_STATE;
								userData.m_nAniIdx = 0;

							}

						} else if (userData.m_nObjState == OBJECT_STATE.MOUSE_BOMB_STATE) {

							// Explosion: the sound and a fresh read of the cat's user data happen
							// on the first tick only.
							userData.m_nAniIdx++;

							if (userData.m_nAniIdx == 1) {

								if (G.g_nSoundFlag == 1)
									SoundEngine.sharedEngine().playEffect(
											CCDirector.sharedDirector()
													.getActivity(),
											R.raw.sfx_bomb_explosion);

								catData = (G.bodyUserData) m_pCatBody.getUserData();

							}

							if (catData != null) {

								if (catData.m_nType == OBJECT_TYPE.OBJ_CAT) {

									// CAT_BOMB_STATE is not set in this class; when present, each
									// explosion tick also advances the cat's own counter.
									if (catData.m_nObjState == OBJECT_STATE.CAT_BOMB_STATE) {

										if (catData.m_nAniIdx == 1
												&& G.g_nSoundFlag == 1)
											SoundEngine
													.sharedEngine()
													.playEffect(
															CCDirector
																	.sharedDirector()
																	.getActivity(),
															R.raw.sfx_cat_die01);

										// Cat death frames 1–6 for its counter 0–17; at 18, game
										// over. Game over does not return, so the rest of this
										// tick still runs.
										if (catData.m_nAniIdx / 3 <= 5) {

											m_pCatSprite
													.setDisplayFrame(spFrmCache
															.spriteFrameByName(String
																	.format("obj_cat_die%04d.png",
																			catData.m_nAniIdx / 3 + 1)));
											m_pCatSprite.setPosition(m_ptCatPos);

										} else {

											// Levels are numbered from 1, so level 1 stores into
											// index 0.
											G.g_nLevelEatenCNum[G.g_nGameLevel - 1] = m_nAchieveCheeseNum;

											// Stopping tick and touch here leaves the scene frozen
											// under the game-over view.
											this.unschedule("tick");
											m_pBombSprite.setVisible(false);
											this.setIsTouchEnabled(false);

											m_pGameScene.viewGameOverView();
										}

										// Incremented after the frame check, so the death sound,
										// which tests for 1, plays on the cat's second explosion
										// tick.
										catData.m_nAniIdx++;
									}

								}

							}

							// Nine boom frames held 7 ticks each (m_nAniIdx 1 to 62); at 63, the
							// bomb is reset and one try is used.
							if (userData.m_nAniIdx / 7 < 9) {

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String
														.format("effect_bomb_boom%04d.png",
																userData.m_nAniIdx / 7 + 1)));

							} else if (userData.m_nAniIdx / 7 >= 9) {

								// The sprite is hidden and sent back to its start with its first
								// spawn frame before the remaining tries are checked.
								userData.m_pBodySprite.setVisible(false);

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName("effect_bomb_gen0001.png"));
								userData.m_pBodySprite.setPosition(m_ptInitBombPos);

								userData.m_nAniIdx = 0;
								userData.m_nObjLifeNum--;

								// With the starting count of 3, the third explosion reaches 0 and
								// the game restarts.
								if (userData.m_nObjLifeNum == 0) {

									if (G.g_nSoundFlag == 1)
										SoundEngine.sharedEngine().playEffect(
												CCDirector.sharedDirector()
														.getActivity(),
												R.raw.sfx_stageclear_fail);

									// Returning right after the restart skips the remaining bodies
									// in this snapshot.
									m_pGameScene.restartGame();

									return;

								} else {
									if (G.g_nSoundFlag == 1)
										SoundEngine.sharedEngine().playEffect(
												CCDirector.sharedDirector()
														.getActivity(),
												R.raw.sfx_cat_mocking);

									// Another try: the bomb respawns through the spawn animation,
									// which ends in standby, where a touch can arm it again.
									userData.m_nObjState = OBJECT_STATE.MOUSE_GENE_STATE;
									m_pBombBody.setLinearVelocity(new Vector2(
											0.0f, 0.0f));
									// Body and sprite are both sent back to m_ptInitBombPos, the
									// body converted to meters.
									b.setTransform(
											new Vector2(
													m_ptInitBombPos.x
															/ PTM_RATIO,
													m_ptInitBombPos.y
															/ PTM_RATIO), 0.0f);
									userData.m_pBodySprite.setVisible(true);
									userData.m_pBodySprite.setRotation(0);

									// Scrolls the layer back to the bottom of the map over 1 s;
									// the return ends this tick's walk.
									runAction(CCMoveTo.action(1.0f, CGPoint
											.ccp(0, 0)));

									return;
								}
							}

						}

						// The bomb sprite follows its body each tick, converted back to pixels.
						userData.m_pBodySprite.setPosition(b.getPosition().x
								* PTM_RATIO, b.getPosition().y * PTM_RATIO);

						// Upright while exploding; otherwise facing its velocity, by the same rule
						// as the track marks but without their extra 180 degrees.
						if (userData.m_nObjState == OBJECT_STATE.MOUSE_BOMB_STATE) {
							userData.m_pBodySprite.setRotation(0);
						} else {
							if (b.getLinearVelocity().y != 0)
								userData.m_pBodySprite
										.setRotation((float) Math
												.toDegrees(Math.atan(b
														.getLinearVelocity().x
														/ b.getLinearVelocity().y)));
							if (b.getLinearVelocity().y < 0)
								userData.m_pBodySprite
										.setRotation(userData.m_pBodySprite
												.getRotation() + 180);
						}

						// Camera follow: when the bomb is more than half a screen from both map
						// ends, the layer is placed so the bomb sits at mid-screen. For an 800 px
						// screen, a 1600 px map and the bomb at 1000 px, the layer y becomes −600,
						// inside the −800 to 0 scroll range.
						if (b.getPosition().y * PTM_RATIO > G.g_nHeight / 2f
								&& b.getPosition().y * PTM_RATIO < m_mapHeight
										- G.g_nHeight / 2f) {
							this.setPosition(0, G.g_nHeight / 2f - b.getPosition().y
									* PTM_RATIO);
							moveBody();

						}

						// A rolling bomb whose speed drops below G.getY(4f) stops dead and starts
						// exploding.
						if (Math.sqrt(Math.pow(b.getLinearVelocity().y, 2)
								+ Math.pow(b.getLinearVelocity().x, 2)) < G
								.getY(4f)
								&& userData.m_nObjState == OBJECT_STATE.MOUSE_BOWL_STATE) {

							userData.m_nObjState = OBJECT_STATE.MOUSE_BOMB_STATE;
							userData.m_nAniIdx = 0;
							b.setLinearVelocity(new Vector2(0.0f, 0.0f));

						}

					} else if (userData.m_nType == OBJECT_TYPE.OBJ_CHEESE) {

						// Eaten cheese plays nine particle frames, 3 ticks each, for m_nAniIdx 0
						// to 26, then its sprite and body are removed. The counter stops advancing
						// at 27, and the destroyed body drops out of the next snapshot.
						if (userData.m_nObjState == OBJECT_STATE.CHEESE_EATEN_STATE) {

							if (userData.m_nAniIdx / 3 < 9) {

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format(
														"effect_paticle_cheese%04d.png",
														userData.m_nAniIdx / 3 + 1)));

								// On the first frame only, the matching slot is found by sprite
								// identity; its cheese, highlight and shadow sprites are released
								// and removed, and the bob actions on the highlight and shadow are
								// stopped.
								if (userData.m_nAniIdx == 0) {
									for (byte j = 0; j < 3; j++) {

										if (userData.m_pBodySprite
												.equals(m_pCheese[j])) {

											// Remove the cheese and release it
											// in the cache.
											releaseSprite(m_pCheese[j]);
											removeChild(m_pCheese[j], true);

											// Stop the animation action
											// running before removing from the
											// scene.
											m_pCheeseAlpha[j].stopAllActions();
											m_pCheeseShadow[j].stopAllActions();

											releaseSprite(m_pCheeseAlpha[j]);
											releaseSprite(m_pCheeseShadow[j]);

											removeChild(m_pCheeseAlpha[j],
													true);
											removeChild(m_pCheeseShadow[j],
													true);
											break;
										}

									}
								}

								userData.m_pBodySprite.setVisible(true);
								userData.m_pBodySprite.setPosition(
										b.getPosition().x * PTM_RATIO, b
												.getPosition().y * PTM_RATIO);

								userData.m_nAniIdx++;

							} else {

								// Releases the sprite's texture, removes the sprite and destroys
								// the body; this iterator holds a snapshot, so destroying b here
								// does not disturb the walk.
								releaseSprite(userData.m_pBodySprite);
								removeChild(userData.m_pBodySprite, true);

								world.destroyBody(b);

							}

						}

					} else if (userData.m_nType == OBJECT_TYPE.OBJ_BOX) {

						// A broken wooden box is replaced at once by three wood fragments at its
						// body's meter position, then its body is destroyed.
						if (userData.m_nObjState == OBJECT_STATE.BOX_BREAK_STATE) {

							releaseSprite(userData.m_pBodySprite);
							removeChild(userData.m_pBodySprite, true);

							createBoxFragmentBody(b.getPosition(), false);
							world.destroyBody(b);

						}

					} else if (userData.m_nType == OBJECT_TYPE.OBJ_IRON_BOX) {

						// The iron box keeps its body; its break sound plays on every tick it
						// spends in BOX_BREAK_STATE.
						if (userData.m_nObjState == OBJECT_STATE.BOX_BREAK_STATE) {

							if (G.g_nSoundFlag == 1)
								SoundEngine.sharedEngine().playEffect(
										CCDirector.sharedDirector()
												.getActivity(),
										R.raw.sfx_box_break);

							// Only at life 1 does the box change: it spawns metal fragments and
							// swaps to the wooden box frame.
							if (userData.m_nObjLifeNum == 1) {

								createBoxFragmentBody(b.getPosition(), true);
								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName("obj_rect_100x100_01.png"));
								// As an OBJ_BOX in normal state, a later BOX_BREAK_STATE goes
								// through the wooden box branch above and destroys it.
								userData.m_nType = OBJECT_TYPE.OBJ_BOX;
								userData.m_nObjState = OBJECT_STATE.BOX_NORMAL_STATE;
							}

						}

					} else if (userData.m_nType == OBJECT_TYPE.OBJ_TEMP_FRIC_PAN) {

						if (userData.m_nObjState == OBJECT_STATE.TEMP_PAN_COLLIDE_STATE) {

							// Four fracture frames held 5 ticks each (m_nAniIdx 0 to 19), then the
							// brick is removed.
							if (userData.m_nAniIdx / 5 < 4) {

								userData.m_pBodySprite
										.setDisplayFrame(spFrmCache
												.spriteFrameByName(String.format("obj_fragile_bounce_100x50_01_fracture%04d.png", userData.m_nAniIdx / 5 + 1)));
								userData.m_pBodySprite.setPosition(
										b.getPosition().x * PTM_RATIO, b
												.getPosition().y * PTM_RATIO);

								userData.m_nAniIdx++;

							} else {

								releaseSprite(userData.m_pBodySprite);
								removeChild(userData.m_pBodySprite, true);

								world.destroyBody(b);

							}

						}

					} else if (userData.m_nType == OBJECT_TYPE.OBJ_FRAGMENT_WOOD_1) {

						// Fragments are positioned here every tick, which is also their first
						// placement after createBoxFragmentBody.
						userData.m_pBodySprite.setPosition(b.getPosition().x
								* PTM_RATIO, b.getPosition().y * PTM_RATIO);
						// Box2D angles are counterclockwise radians and cocos2d rotations are
						// clockwise degrees, hence the sign flip: 0.5 rad gives about −28.6
						// degrees.
						userData.m_pBodySprite.setRotation((float) (-1.0 * Math
								.toDegrees(b.getAngle())));
						// A fragment is removed once its speed falls below 10 m/s, which can
						// happen on its first tick if its random launch was slow.
						if (Math.sqrt(Math.pow(b.getLinearVelocity().y, 2)
								+ Math.pow(b.getLinearVelocity().x, 2)) < 10) {
							releaseSprite(userData.m_pBodySprite);
							removeChild(userData.m_pBodySprite, true);

							world.destroyBody(b);
						}

					}

				}

			}

		}

	}

	/**
	 * Removes only the sprite's texture entry from the shared cache; callers remove the sprite
	 * from the layer separately.
	 */
	private void releaseSprite(CCSprite sp) {

		CCTexture2D tex = sp.getTexture();
		CCTextureCache.sharedTextureCache().removeTexture(tex);

	}

	/**
	 * Stops tick first, so the world is not stepped while its bodies are being destroyed. The world
	 * itself is disposed last.
	 */
	private void releaseResources() {

		// Stop scheduled selectors first.
		this.unscheduleAllSelectors();

		// Walks a snapshot so each body can be destroyed as it is visited.
		Iterator<Body> arrayBody = bodies();
		Body b;
		while (arrayBody.hasNext()) {

			b = arrayBody.next();

			// Edge bodies have no user data, so they are only destroyed; only sprites linked
			// through user data are released here, and removeAllChildren in onExit takes care of
			// the rest.
			if (b.getUserData() != null) {

				bodyUserData data = (bodyUserData) b.getUserData();
				releaseSprite(data.m_pBodySprite);
				removeChild(data.m_pBodySprite, true);

			}

			// Every body is destroyed before the world is disposed.
			world.destroyBody(b);

		}

		// Frees the world's native memory; nothing may touch world after this.
		world.dispose();

	}

	/**
	 * Tears down physics before the layer's children and the superclass exit, so no scheduled tick
	 * can step a half-destroyed world.
	 */
	@Override
	public void onExit() {
		// Also unschedules tick before any body is destroyed.
		releaseResources();
		this.removeAllChildren(true);
		super.onExit();
	}

	/** A snapshot of the world's bodies, so bodies can be destroyed while it is walked. */
	private Iterator<Body> bodies() {
		// Builds a new Array each time because tick calls moveBody while it is still walking its
		// own snapshot, so the two walks must not share an iterator.
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		return bodies.iterator();
	}

	/**
	 * Moves every static Box2D body that has a sprite to that sprite's current
	 * position. Dynamic bodies (the bomb, fragments) move their sprites, so they stay.
	 */
	public void moveBody() {

		// Called one second after construction, after each drag scroll, and after each camera
		// follow in tick.
		Iterator<Body> array = bodies();

		while (array.hasNext()) {

			Body b = array.next();
			// Edge bodies, which have no user data, and dynamic bodies are skipped.
			if (b.getUserData() != null && b.getType() == BodyType.StaticBody) {

				bodyUserData data = (bodyUserData) b.getUserData();
				// Keeps the body's current angle, so the rotation set in loadObjects survives.
				b.setTransform(data.m_pBodySprite.getPosition().x / PTM_RATIO,
						data.m_pBodySprite.getPosition().y / PTM_RATIO,
						b.getAngle());

			}

		}

	}

}
