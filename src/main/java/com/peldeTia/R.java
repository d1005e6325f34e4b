package com.peldeTia;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bgm_game=0x7f040000;
        public static final int bgm_mainmenu=0x7f040001;
        public static final int sfx_bomb_explosion=0x7f040002;
        public static final int sfx_box_break=0x7f040003;
        public static final int sfx_button_tap=0x7f040004;
        public static final int sfx_cat_die01=0x7f040005;
        public static final int sfx_cat_mocking=0x7f040006;
        public static final int sfx_cheese_eat=0x7f040007;
        public static final int sfx_mouse_appear01=0x7f040008;
        public static final int sfx_mouse_die=0x7f040009;
        public static final int sfx_mouse_roll01=0x7f04000a;
        public static final int sfx_stageclear_excellent=0x7f04000b;
        public static final int sfx_stageclear_fail=0x7f04000c;
        public static final int sfx_stageclear_normal=0x7f04000d;
        public static final int sfx_stageclear_passable=0x7f04000e;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
