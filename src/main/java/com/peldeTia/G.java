/*
 * Global game state held in static fields: screen size and scale, sound and music flags, and
 * per-level and per-stage scores for 4 stages of 15 levels. It also holds unlock flags and the
 * current level. readLevelInfo maps g_nGameLevel to an asset file, registers two tag handlers with
 * a LevelLoader and fills g_levelInfo as the XML is read. The handlers share g_levelInfo and the
 * private counter nObjCount with addLevelInfo. saveUserInfo writes the game count and the
 * per-level arrays to the "HouseOfMice" SharedPreferences file.
 */
package com.peldeTia;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.Evmeto.LevelConstants;
import com.Evmeto.LevelLoader;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.io.IOException;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.xml.sax.Attributes;

public class G
{
    //Scene Depend On Screen Change
    public static float g_nWidth = 100;
    public static float g_nHeight = 100;
    public static float g_fScaleX = 1.0f;
    public static float g_fScaleY = 1.0f;




    /**
     * A value of 1 enables playback; ExtrasScene plays its tap sound only when g_nSoundFlag is 1.
     */
    public static byte g_nSoundFlag = 1;
    public static byte g_nMusicFlag = 1;


    /**
     * Both intervals are 1/60 s, about 0.0167.
     */
    public static float g_rInterval = 1.0f / 60.f;
    public static float g_rWorldInterval = 1.0f / 60.f;

    //게임 실행 번째 카운트
    public static int g_nGameNum = 0;

    //레벨 전체 점수
    public static int[] g_nLevelScore = new int[4 * 15];

    //레벨별 히스토리
    public static int[][] g_nLevelHiScore = new int[4 * 15][3];

    //스테이지별 히스토리
    public static int[] g_nStageScore = new int[4];

    //레벨별 먹은 치즈 카운트
    public static int[] g_nLevelEatenCNum 	= new int[4*15];
    //스테이지별 먹은 치즈 카운트
    public static int[] g_nStageEatenCNum = new int[4];


    //게임 시작 될 때 현재 레벨
    public static int g_nGameLevel = 1;


    //레벨 별 허용
    public static boolean[] g_fLevelUnLockFlag = new boolean[4 * 15];

    //게임을 모두 클리어 했을 체크 하는 플레그
    public static boolean g_bIsComplate = false;



    //비디오 메뉴에 출력되는 거를 플레이 하기 위한 플레그
    public static boolean g_bVideoPlay = false;

    //비디오 메뉴에서 플레이 할 영상 인덱스
    public static int g_nMovieIdx = 0;

    //Main 메뉴에서 왔는지 구분하기 위한 플레그
    public static boolean g_bIsFromMainMenu = true;


    public static MediaPlayer musicMenu;
    public static MediaPlayer musicGame;

    /**
     * Tag and attribute names for entity elements in level files; readLevelInfo reads only name,
     * rotated, x and y from them.
     */
    public static final String TAG_ENTITY = "entity";
    public static final String TAG_ENTITY_ATTRIBUTE_X = "x";
    public static final String TAG_ENTITY_ATTRIBUTE_Y = "y";
    public static final String TAG_ENTITY_ATTRIBUTE_WIDTH = "width";
    public static final String TAG_ENTITY_ATTRIBUTE_HEIGHT = "height";
    public static final String TAG_ENTITY_ATTRIBUTE_ROTATE = "rotated";
    public static final String TAG_ENTITY_ATTRIBUTE_NAME = "name";


    /**
     * A fresh instance replaces this on every readLevelInfo call, so older references keep the
     * previous level.
     */
    public static Level_Info g_levelInfo;



    /**
     * Filled by the "level" tag: the path from its "name" attribute and the object count from
     * "uid", which also sizes m_aObjectArray.
     */
    public static class Level_Info
    {
        String m_pTileMapPath;
        int m_nObjectNum;
        Object_Info[] m_aObjectArray;
    }
    /**
     * One instance per entity element; rotation and position are parsed as ints and stored as
     * floats.
     */
    public static  class Object_Info
    {
        String      m_pObjectName;
        float       m_nObjectRotation;
        float		m_fObjectPosX;
        float		m_fObjectPosY;
    }

    enum OBJECT_TYPE
    {
        OBJ_CAT,		//고양이
        OBJ_CHEESE,
        OBJ_I,
        OBJ_BOX,
        OBJ_IRON_BOX,
        OBJ_FRIC_PAN,
        OBJ_TEMP_FRIC_PAN,
        OBJ_MOUSE,
        OBJ_FRAGMENT_WOOD_1,
        OBJ_FRAGMENT_WOOD_2,
        OBJ_FRAGMENT_WOOD_3,
    }

    public static class bodyUserData
    {
        OBJECT_TYPE		m_nType;
        OBJECT_STATE	m_nObjState;
        BodyDef.BodyType m_b2bodyType;
        CCSprite		m_pBodySprite;
        int				m_nObjLifeNum;
        int             m_nAniIdx;
    }
    enum OBJECT_STATE
    {
        //Mouse
        MOUSE_GENE_STATE,
        MOUSE_STANDBY_STATE,
        MOUSE_COLLID_STATE,
        MOUSE_BOMB_STATE,
        MOUSE_TIRED_STATE,
        MOUSE_BOWL_STATE,
        //Cat
        CAT_LAUGH_STATE,
        CAT_WATCH_STATE,
        CAT_AFRIDE_STATE,
        CAT_BOMB_STATE,
        //BOX
        BOX_BOMB_STATE,
        BOX_BREAK_STATE,
        BOX_NORMAL_STATE,
        //CHEESE
        CHEESE_NORMAL_STATE,
        CHEESE_EATEN_STATE,
        //Pan
        PAN_NORMAL_STATE,
        PAN_COLLIDE_STATE,
        //TEMP PAN
        TEMP_PAN_NORMAL_STATE,
        TEMP_PAN_COLLIDE_STATE,

    }

    //현재 레벨의 .lvl 파일을 읽어 g_levelInfo 를 채운다.
    static void readLevelInfo()
    {
        // A new object and a zero counter make each call start with an empty level and fill slots
        // from index 0.
        g_levelInfo = new Level_Info();

        nObjCount = 0;

        String filePath = "";
        // (level-1)/15 picks the stage prefix, and level%15 gives the number within the stage,
        // with 0 mapped to 15. Level 16 gives kitchen_0001 and level 30 gives kitchen_0015; levels
        // outside 1 to 60 match no case and leave filePath empty.
        switch( (g_nGameLevel-1) / 15 )
        {
            case 0:
                if( g_nGameLevel % 15 == 0 )
                    filePath = String.format("livingroom_%04d", 15);
                else
                    filePath = String.format("livingroom_%04d", g_nGameLevel%15);
                break;
            case 1:
                if( g_nGameLevel % 15 == 0 )
                    filePath = String.format("kitchen_%04d", 15);
                else
                    filePath = String.format("kitchen_%04d", g_nGameLevel%15);
                break;
            case 2:
                if( g_nGameLevel % 15 == 0 )
                    filePath = String.format("sewer_%04d", 15);
                else
                    filePath = String.format("sewer_%04d", g_nGameLevel%15);
                break;
            case 3:
                if( g_nGameLevel % 15 == 0 )
                    filePath = String.format("cellar_%04d", 15);
                else
                    filePath = String.format("cellar_%04d", g_nGameLevel%15);
                break;
        }

        // The loader keeps handlers keyed by tag name; LevelParser looks up each opening tag there
        // and rejects any tag without a handler.
        final LevelLoader levelLoader = new LevelLoader();

        // The "level" element must come before any entity, since it creates the array the entity
        // handler writes into; an entity that comes first hits a null array.
        levelLoader.registerEntityLoader( LevelConstants.TAG_LEVEL, new LevelLoader.IEntityLoader(){
            @Override
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                final String bgPath = pAttributes.getValue("", LevelConstants.TAG_ATTRIBUTE_PATH);
                g_levelInfo.m_pTileMapPath = bgPath;

                final String count = pAttributes.getValue("", LevelConstants.TAG_ATTRIBUTE_COUNT);
                // A missing or non-numeric uid makes parseInt throw NumberFormatException.
                g_levelInfo.m_nObjectNum = Integer.parseInt(count);

                // More entity elements than uid overflow this array in addLevelInfo with
                // ArrayIndexOutOfBoundsException.
                g_levelInfo.m_aObjectArray = new Object_Info[g_levelInfo.m_nObjectNum];

            }
        });

        levelLoader.registerEntityLoader(TAG_ENTITY, new LevelLoader.IEntityLoader() {

            @Override
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                final String name = pAttributes.getValue("", LevelConstants.TAG_ATTRIBUTE_PATH);
                final String rotated = pAttributes.getValue("",TAG_ENTITY_ATTRIBUTE_ROTATE );
                final String x = pAttributes.getValue("",TAG_ENTITY_ATTRIBUTE_X);
                final String y = pAttributes.getValue("", TAG_ENTITY_ATTRIBUTE_Y);
                // rotated, x and y must be whole numbers; a decimal or missing value throws
                // NumberFormatException.
                int rotate = Integer.parseInt(rotated);
                int posX = Integer.parseInt(x);
                int posY = Integer.parseInt(y);

                addLevelInfo(name, rotate, posX, posY);
            }
        });

        // An IOException is caught and dropped, leaving g_levelInfo with whatever was filled
        // before the failure.
        try{
            // For level 16 this gives level/kitchen_0001.lvl.
            final String path = "level/" + filePath + ".lvl";
            levelLoader.loadLevelFromAsset(CCDirector.sharedDirector().getActivity().getApplicationContext(), path );
        }catch( IOException e ){

        }
    }

    /**
     * The next free slot in m_aObjectArray, advanced by addLevelInfo for each entity and reset by
     * readLevelInfo.
     */
    private static int nObjCount = 0;
    private static void addLevelInfo( String name, int rotate, int posx, int posy )
    {
        g_levelInfo.m_aObjectArray[nObjCount] = new Object_Info();
        g_levelInfo.m_aObjectArray[nObjCount].m_pObjectName = name;
        g_levelInfo.m_aObjectArray[nObjCount].m_nObjectRotation = rotate;
        g_levelInfo.m_aObjectArray[nObjCount].m_fObjectPosX = posx;
        // The post-increment sits on the last field, so the counter moves only after the whole
        // entry is written.
        g_levelInfo.m_aObjectArray[nObjCount++].m_fObjectPosY = posy;
    }


    /**
     * Scales a coordinate by the horizontal factor; with g_fScaleX at 1.5, 100 becomes 150.
     */
    public static float getX(float x)
    {
        return G.g_fScaleX * x;
    }

    public static float getY(float y)
    {
        return G.g_fScaleY * y;
    }


    public static void saveUserInfo() {



        // Opens a private preferences file named HouseOfMice on the running activity.
        SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("HouseOfMice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("Info_nGameNum", g_nGameNum);
        // 4*15 = 60 levels, and each key ends in the level index.
        for ( int i = 0; i < 4*15; ++i )
        {

            editor.putBoolean("Info_fLevelUnLockFlag_" + String.format("%d",i), g_fLevelUnLockFlag[i]);

            editor.putInt("Info_nLevelEatenCNum_" + String.format("%d",i), g_nLevelEatenCNum[i]);
            editor.putInt("Info_nLevelScore_" + String.format("%d",i), g_nLevelScore[i]);

            // The column digit is appended straight after the index. Since it is always a single
            // final digit, keys stay distinct: index 12, column 2 gives Info_nLevelHiScore_122,
            // and index 1, column 2 gives Info_nLevelHiScore_12.
            editor.putInt("Info_nLevelHiScore_" + String.format("%d",i)+"0", g_nLevelHiScore[i][0]);
            editor.putInt("Info_nLevelHiScore_" + String.format("%d",i)+"1", g_nLevelHiScore[i][1]);
            editor.putInt("Info_nLevelHiScore_" + String.format("%d",i)+"2", g_nLevelHiScore[i][2]);
        }

        // commit writes all the puts above to the preferences file in one step.
        editor.commit();

    }
}
