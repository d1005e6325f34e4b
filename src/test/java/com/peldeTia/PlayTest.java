/*
 * Plays levels by dragging the bomb and stepping the main looper until a condition holds, then
 * checks what the game shows and plays. It covers cheese eaten on the way to the cat, wooden, iron
 * and fragile blocks breaking, lives running out, the level restarting, and the map scrolling
 * under a drag that starts away from the bomb. Blocks are counted by their frame among the visible
 * children of m_pBox2dView. Each later level is unlocked through savedProgress before launch.
 */
package com.peldeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** Playing a level, by touches. */
public class PlayTest extends GameTest {
    @Test
    public void throwingTheBombAtTheCatEatsTheCheeseOnTheWayAndWins() {
        host = GameHost.launch();
        GameScene game = host.winLevel(1);
        // All three cheeses of level 1 lie on the straight throw, and each eaten one changes to
        // the eaten frame.
        assertEquals(3, game.m_nEatenCheese);
        assertEquals(3, GameHost.count(game, "uii_gamesel_cheese_eaten.png"));
        assertTrue(GameHost.played(R.raw.sfx_cheese_eat));
        assertTrue(GameHost.played(R.raw.sfx_cat_die01));
    }

    @Test
    public void aWoodBoxBreaksIntoFragmentsAndTheBombComesBackWithALifeLess() {
        GameHost.savedProgress(3);
        host = GameHost.launch();
        GameScene game = host.startLevel(3);
        CCNode view = game.m_pBox2dView;
        // Level 3 starts with two blocks of this frame.
        assertEquals(2, GameHost.count(view, "obj_rect_100x100_01.png"));
        host.throwBomb(60, 300);
        // One block of the frame fewer marks the first box as broken, within a second.
        host.idleUntil(() -> GameHost.count(view, "obj_rect_100x100_01.png") == 1, 1);
        // Two more frames, 1/30 s at 60 a second, so the fragments can appear.
        host.idle(1 / 30f);
        assertTrue(GameHost.count(view, "effect_fragment_wood_large.png") + GameHost.count(view, "effect_fragment_wood_mid.png")
                + GameHost.count(view, "effect_fragment_wood_small.png") > 0);
        // The throw costs a life, and the bomb then stands again at (160, 80) within half a unit.
        host.idleUntil(() -> game.m_nLifeNum == 1, 3);
        assertTrue(GameHost.played(R.raw.sfx_bomb_explosion));
        assertEquals(G.getX(160), view.getChildByTag(2).getPosition().x, 0.5f);
        assertEquals(G.getY(80), view.getChildByTag(2).getPosition().y, 0.5f);

        // The other box breaks while the map follows the bomb: its fragments fly from the box.
        List<CCNode> before = new ArrayList<CCNode>(view.getChildren());
        host.throwBomb(260, 520);
        host.idleUntil(() -> GameHost.count(view, "obj_rect_100x100_01.png") == 0, 2);
        host.idle(1 / 30f);
        int fragments = 0;
        for (CCNode child : view.getChildren())
            if (!before.contains(child) && (GameHost.shows(child, "effect_fragment_wood_large.png")
                    || GameHost.shows(child, "effect_fragment_wood_mid.png") || GameHost.shows(child, "effect_fragment_wood_small.png"))) {
                fragments++;
                // Each new fragment lies within G.getY(100) of the box's height, G.getY(520).
                assertEquals(G.getY(520), child.getPosition().y, G.getY(100));
            }
        assertTrue(fragments > 0);
    }

    @Test
    public void anIronBoxTakesTwoHits() {
        GameHost.savedProgress(4);
        host = GameHost.launch();
        GameScene game = host.startLevel(4);
        CCNode view = game.m_pBox2dView;
        host.throwBomb(60, 450);
        host.idleUntil(() -> GameHost.count(view, "obj_rect_100x100_01.png") == 1, 1);
        // After one hit a single _01 block remains, no _02 block shows, and the break sound has
        // played. A second throw along the same line clears the last _01 block.
        assertEquals(0, GameHost.count(view, "obj_rect_100x100_02.png"));
        assertTrue(GameHost.played(R.raw.sfx_box_break));
        host.idleUntil(() -> game.m_nLifeNum == 1, 3);
        host.throwBomb(60, 450);
        host.idleUntil(() -> GameHost.count(view, "obj_rect_100x100_01.png") == 0, 1);
    }

    @Test
    public void aFragileBrickCracksAndGoesWhileTheBombBouncesOn() {
        GameHost.savedProgress(5);
        host = GameHost.launch();
        GameScene game = host.startLevel(5);
        CCNode view = game.m_pBox2dView;
        assertEquals(2, GameHost.count(view, "obj_fragile_bounce_100x50_01.png"));
        host.throwBomb(60, 350);
        host.idleUntil(() -> GameHost.count(view, "obj_fragile_bounce_100x50_01.png") == 1, 1);
        // The cracking frame must then go too. Lives are still 2 afterwards.
        host.idleUntil(() -> GameHost.count(view, "obj_fragile_bounce_100x50_01_fracture0001.png") == 0, 1);
        assertEquals(2, game.m_nLifeNum);
    }

    @Test
    public void aSlowBombExplodesAndTheLastLifeRestartsTheLevel() {
        GameHost.savedProgress(6);
        host = GameHost.launch();
        GameScene game = host.startLevel(6);
        CCNode first = game.m_pBox2dView;
        host.throwBomb(300, 80);
        // The throw to (300, 80) gets up to 16 s to cost a life, far longer than any other wait
        // here.
        host.idleUntil(() -> game.m_nLifeNum == 1, 16);
        host.throwBomb(60, 250);
        host.idleUntil(() -> game.m_nLifeNum == 0, 4);
        host.throwBomb(60, 250);
        // A throw with no lives left replaces the view. The fail sound plays and lives go back to
        // 3.
        host.idleUntil(() -> game.m_pBox2dView != first, 3);
        assertTrue(GameHost.played(R.raw.sfx_stageclear_fail));
        assertEquals(3, game.m_nLifeNum);
    }

    @Test
    public void aVerticalDragAwayFromTheBombScrollsTheMap() {
        host = GameHost.launch();
        GameScene game = host.startLevel(1);
        assertEquals(0, game.m_pBox2dView.getPosition().y, 0);
        // The drag starts at (100, 300), away from the bomb. It scrolls the map by -G.getY(50)
        // instead of throwing, and the bomb keeps its place in the view.
        host.drag(G.getX(100), G.getY(300), G.getX(100), G.getY(250));
        float y = game.m_pBox2dView.getPosition().y;
        assertEquals(-G.getY(50), y, 0.5f);
        assertEquals(G.getY(80), game.m_pBox2dView.getChildByTag(2).getPosition().y, 0.5f);

        // The bomb is grabbed where the scrolled map shows it.
        host.drag(G.getX(160), G.getY(80) + y, G.getX(160), G.getY(200) + y);
        host.idleUntil(() -> game.m_pGameOverView != null, 3);
    }
}
