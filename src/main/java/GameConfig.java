import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's settings, read from a UTF-8 text resource of key=value lines. The model names the
 * handset they are for; one set serves every model here.
 */
public final class GameConfig {
    private Hashtable values = new Hashtable();

    public GameConfig(String resource, String model) {
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                if (c == -1 || c == '\n') {
                    String text = line.toString();
                    int eq = text.indexOf('=');
                    if (eq > 0) {
                        values.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String get(String key) {
        String value = (String) values.get(key);
        return value == null ? "" : value;
    }

    private int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getHelpText() {
        return get("help");
    }

    public String getVisitUrl() {
        return get("visitUrl");
    }

    public String getEndingText() {
        return get("ending");
    }

    public boolean isTrial() {
        return "true".equals(get("trial"));
    }

    public int getChannelType() {
        return getInt("channelType");
    }

    /** The number of payments the full price is split into. */
    public int getPartCount() {
        return getInt("parts");
    }

    /** The full price in billing units. */
    public int getTotalCount() {
        return getInt("total");
    }

    public String getChannelCode(int index) {
        return get("channelCode" + index);
    }

    /** The text shown with payment request index (0: unlock, 1: continue). */
    public String getHint(int index) {
        return get("hint" + index);
    }
}
