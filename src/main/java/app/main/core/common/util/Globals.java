package app.main.core.common.util;

import java.util.ArrayList;
import java.util.List;

/** Values shared across the app. */
public class Globals {
    public static List<String> stringList = new ArrayList<>();
}
