package privaza.android.uncaughtexception;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0c0000;
        public static final int activity_vertical_margin=0x7f0c0001;
    }
    public static final class id {
        public static final int button=0x7f0a0024;
        public static final int error=0x7f0a0113;
    }
    public static final class layout {
        public static final int exception_handle=0x7f03003a;
    }
    public static final class string {
        public static final int action_settings=0x7f08002e;
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f08002d;
    }
}
