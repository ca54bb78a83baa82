package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 0x7f09001c;
        public static final int action_divider = 0x7f09001f;
        public static final int action_image = 0x7f090021;
        public static final int action_text = 0x7f09002d;
        public static final int actions = 0x7f09002f;
        public static final int async = 0x7f090079;
        public static final int blocking = 0x7f090085;
        public static final int chronometer = 0x7f0900cc;
        public static final int forever = 0x7f090168;
        public static final int ghost_view = 0x7f090171;
        public static final int icon = 0x7f09018c;
        public static final int icon_group = 0x7f09018d;
        public static final int info = 0x7f09019c;
        public static final int italic = 0x7f0901a1;
        public static final int line1 = 0x7f0901bf;
        public static final int line3 = 0x7f0901c0;
        public static final int normal = 0x7f090224;
        public static final int notification_background = 0x7f090225;
        public static final int notification_main_column = 0x7f090226;
        public static final int notification_main_column_container = 0x7f090227;
        public static final int parent_matrix = 0x7f09024a;
        public static final int right_icon = 0x7f0902b8;
        public static final int right_side = 0x7f0902b9;
        public static final int save_image_matrix = 0x7f0902c4;
        public static final int save_non_transition_alpha = 0x7f0902c5;
        public static final int save_scale_type = 0x7f0902c6;
        public static final int tag_transition_group = 0x7f09032f;
        public static final int text = 0x7f09033e;
        public static final int text2 = 0x7f09033f;
        public static final int time = 0x7f09034c;
        public static final int title = 0x7f090352;
        public static final int transition_current_scene = 0x7f090362;
        public static final int transition_layout_save = 0x7f090363;
        public static final int transition_position = 0x7f090364;
        public static final int transition_scene_layoutid_cache = 0x7f090365;
        public static final int transition_transform = 0x7f090366;
    }
}
