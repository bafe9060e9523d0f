package androidx.navigation.common;

public final class R {
  private R() {}

  public static final class attr {
    public static final int action = 2130968578;

    public static final int argType = 2130968639;

    public static final int destination = 2130968934;

    public static final int enterAnim = 2130968988;

    public static final int exitAnim = 2130968996;

    public static final int launchSingleTop = 2130969173;

    public static final int mimeType = 2130969332;

    public static final int nullable = 2130969386;

    public static final int popEnterAnim = 2130969429;

    public static final int popExitAnim = 2130969430;

    public static final int popUpTo = 2130969431;

    public static final int popUpToInclusive = 2130969432;

    public static final int popUpToSaveState = 2130969433;

    public static final int restoreState = 2130969467;

    public static final int route = 2130969473;

    public static final int startDestination = 2130969535;

    public static final int uri = 2130969735;

    private attr() {}
  }

  public static final class styleable {
    public static final int NavAction_android_id = 0;

    public static final int NavAction_destination = 1;

    public static final int NavAction_enterAnim = 2;

    public static final int NavAction_exitAnim = 3;

    public static final int NavAction_launchSingleTop = 4;

    public static final int NavAction_popEnterAnim = 5;

    public static final int NavAction_popExitAnim = 6;

    public static final int NavAction_popUpTo = 7;

    public static final int NavAction_popUpToInclusive = 8;

    public static final int NavAction_popUpToSaveState = 9;

    public static final int NavAction_restoreState = 10;

    public static final int[] NavAction = new int[] {
      0x010100d0, 0x7f040166, 0x7f04019c, 0x7f0401a4,
      0x7f040255, 0x7f040355, 0x7f040356, 0x7f040357,
      0x7f040358, 0x7f040359, 0x7f04037b
    };

    public static final int NavArgument_android_defaultValue = 1;

    public static final int NavArgument_android_name = 0;

    public static final int NavArgument_argType = 2;

    public static final int NavArgument_nullable = 3;

    public static final int[] NavArgument = new int[] {
      0x01010003, 0x010101ed, 0x7f04003f, 0x7f04032a
    };

    public static final int NavDeepLink_android_autoVerify = 0;

    public static final int NavDeepLink_action = 1;

    public static final int NavDeepLink_mimeType = 2;

    public static final int NavDeepLink_uri = 3;

    public static final int[] NavDeepLink = new int[] {
      0x010104ee, 0x7f040002, 0x7f0402f4, 0x7f040487
    };

    public static final int NavGraphNavigator_startDestination = 0;

    public static final int[] NavGraphNavigator = new int[] {
      0x7f0403bf
    };

    public static final int Navigator_android_id = 1;

    public static final int Navigator_android_label = 0;

    public static final int Navigator_route = 2;

    public static final int[] Navigator = new int[] {
      0x01010001, 0x010100d0, 0x7f040381
    };

    private styleable() {}
  }
}
