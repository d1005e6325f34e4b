/*
 * Applies the game's collision rules in Box2D: each body carries a G.bodyUserData, and only
 * contacts where one side is OBJ_MOUSE change anything. When a contact begins, beginContact zeroes
 * the mouse's velocity and sets the states and animation indices of both objects. Before each
 * solve, preSolve stops contacts with wood fragments and cheese from acting. A mouse reaching a
 * cheese that is still normal marks it eaten, counts it in Box2dView, plays a sound and hides its
 * sprites. The other game code reads the changed states.
 */
package com.peldeTia;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

class MyContactListener implements ContactListener 
{
	  public MyContactListener() {}
	  
	  @Override
	  public void beginContact( Contact contact )
	  {
		Fixture fixtureA;
		Fixture fixtureB;
		Body bodyA;
		Body bodyB;
		G.bodyUserData pUserDataA ;
	    G.bodyUserData pUserDataB ;
		
		// find contact fixture bodys
		fixtureA = contact.getFixtureA();
		fixtureB = contact.getFixtureB();

		// find contact bodys
		bodyA = fixtureA.getBody();
		bodyB = fixtureB.getBody();
		
		// get userdata object
		pUserDataA = (G.bodyUserData)bodyA.getUserData();
		// Bodies without user data, such as walls, are not handled at all.
		pUserDataB = (G.bodyUserData)bodyB.getUserData();
		
		// zero velocity
		Vector2 v2;

		// if collide each objects 
		if(pUserDataA != null && pUserDataB != null)
		{
			// userdata A는 쥐객체일것으로
			// userdata B 는 상자나 고양이 가 될것으로 가정
			if(pUserDataA.m_nType != G.OBJECT_TYPE.OBJ_MOUSE)
			{
				// The two sides are swapped so the mouse, if any, is on side A; when neither side
				// is a mouse, A stays non-mouse and the check below skips the contact.
				pUserDataA = (G.bodyUserData)bodyB.getUserData();
				pUserDataB = (G.bodyUserData)bodyA.getUserData();
				bodyA = fixtureB.getBody();
				bodyB = fixtureA.getBody();
			}
			
			// 쥐객체가 상대와 부딪쳤을 경우만 처리
			// 나머지 객체와 객체 충돌은 처리 패스
			v2 = new Vector2(0,0);
			if(pUserDataA.m_nType == G.OBJECT_TYPE.OBJ_MOUSE)
			{
				// obj type 기준으로 구분
				switch(pUserDataB.m_nType)
				{
					case OBJ_MOUSE://shouldn't be handled
						break;
					case OBJ_CAT:
						// A cat turns both sides to their bomb states, but only the mouse's
						// velocity is zeroed.
						pUserDataA.m_nObjState = G.OBJECT_STATE.MOUSE_BOMB_STATE;
						pUserDataA.m_nAniIdx = 0;
						bodyA.setLinearVelocity(v2);
						pUserDataB.m_nObjState = G.OBJECT_STATE.CAT_BOMB_STATE;
						pUserDataB.m_nAniIdx = 0;
						break;
					// Against OBJ_I only the other object's animation index is reset; its state is
					// kept.
					case OBJ_I:
						pUserDataA.m_nObjState = G.OBJECT_STATE.MOUSE_BOMB_STATE;
						pUserDataA.m_nAniIdx = 0;
						bodyA.setLinearVelocity(v2);
						pUserDataB.m_nAniIdx = 0;
						break;
					case OBJ_BOX:
						pUserDataA.m_nObjState = G.OBJECT_STATE.MOUSE_BOMB_STATE;
						pUserDataA.m_nAniIdx = 0;
						bodyA.setLinearVelocity(v2);
						pUserDataB.m_nObjState = G.OBJECT_STATE.BOX_BREAK_STATE;
						// A plain box is hidden at once, while an iron box stays visible and loses
						// one life for each contact that begins.
						pUserDataB.m_pBodySprite.setVisible(false);
						pUserDataB.m_nAniIdx = 0;
						break;
					case OBJ_IRON_BOX:
						pUserDataA.m_nObjState = G.OBJECT_STATE.MOUSE_BOMB_STATE;
						pUserDataA.m_nAniIdx = 0;
						bodyA.setLinearVelocity(v2);
						pUserDataB.m_nObjState = G.OBJECT_STATE.BOX_BREAK_STATE;
						pUserDataB.m_nAniIdx = 0;
						pUserDataB.m_nObjLifeNum--;
						break;
					// Wood fragments and cheese are left to preSolve.
					case OBJ_FRAGMENT_WOOD_1:
						break;
					case OBJ_FRAGMENT_WOOD_2:
						break;
					case OBJ_CHEESE:
						break;
					case OBJ_TEMP_FRIC_PAN:
						// The pan takes its collide state, and the mouse keeps its state and
						// velocity.
						pUserDataB.m_nObjState = G.OBJECT_STATE.TEMP_PAN_COLLIDE_STATE;
						pUserDataB.m_nAniIdx = 0;
						break;
					default:
						break;
				}
			}
		}
	  }
	  
	  @Override
	  public void endContact( Contact contact )
	  {}
	  
	  @Override
	  public void preSolve( Contact contact, Manifold oldManifold )
	  {
		Fixture fixtureA;
		Fixture fixtureB;
		Body bodyA;
		Body bodyB;
		G.bodyUserData pUserDataA ;
	    G.bodyUserData pUserDataB ;
		
		// find contact fixture bodys
		fixtureA = contact.getFixtureA();
		fixtureB = contact.getFixtureB();

		// find contact bodys
		bodyA = fixtureA.getBody();
		bodyB = fixtureB.getBody();
		
		// get userdata object
		pUserDataA = (G.bodyUserData)bodyA.getUserData();
		pUserDataB = (G.bodyUserData)bodyB.getUserData();
		
		// if collide each objects 
		if(pUserDataA != null && pUserDataB != null)
		{
			// userdata A는 쥐객체일것으로
			// userdata B 는 나무파편 또는 상자등이 될것으로 가정
			if(pUserDataA.m_nType != G.OBJECT_TYPE.OBJ_MOUSE)
			{
				// Only the user data is swapped here, since the bodies are not used below.
				pUserDataA = (G.bodyUserData)bodyB.getUserData();
				pUserDataB = (G.bodyUserData)bodyA.getUserData();
			}

			// 쥐와 나무파편의 충돌은 contact false
			if(pUserDataB.m_nType == G.OBJECT_TYPE.OBJ_FRAGMENT_WOOD_1)
			{
				if(pUserDataA.m_nType == G.OBJECT_TYPE.OBJ_MOUSE)
				{    
					contact.setEnabled (false);
				}
			}
			
			if(pUserDataB.m_nType == G.OBJECT_TYPE.OBJ_CHEESE) 
			{
				if(pUserDataA.m_nType == G.OBJECT_TYPE.OBJ_MOUSE) 
				{
					// Only a cheese still in its normal state is counted, so each cheese adds to
					// the counter once, however many steps it touches the mouse.
					if(pUserDataB.m_nObjState == G.OBJECT_STATE.CHEESE_NORMAL_STATE) {
						pUserDataB.m_nObjState = G.OBJECT_STATE.CHEESE_EATEN_STATE;
						if(pUserDataB.m_pBodySprite != null) {
							pUserDataB.m_pBodySprite.stopAllActions();
							// The counter is raised before the icon call, so eating a second
							// cheese passes 2.
							Box2dView.m_nAchieveCheeseNum++;
							
							if(G.g_nSoundFlag == 1)
								SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.sfx_cheese_eat);
							Box2dView.m_pGameScene.eatenCheeseIconAnimationWithIdx(Box2dView.m_nAchieveCheeseNum);
							
							for(byte i=0; i<3; i++)
								if(pUserDataB.m_pBodySprite.equals(Box2dView.m_pCheese[i])) {
									Box2dView.m_pCheese[i].setVisible(false);
									Box2dView.m_pCheeseAlpha[i].setVisible(false);
									Box2dView.m_pCheeseShadow[i].setVisible(false);
									contact.setEnabled(false);
									break;
								}
						}
						pUserDataB.m_nAniIdx = 0;
					}
				}
				// Any body touching cheese passes through it, mouse or not, so cheese never blocks
				// or pushes anything.
				contact.setEnabled(false);
			}
		}
	  }
	  
	  @Override
	  public void postSolve (Contact contact, ContactImpulse impulse ) 
	  {}
};
