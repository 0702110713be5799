import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Settings and named records in the record store, and the state the framework screens hand back
 * to the game: the result (9 a menu choice, 12 a confirmed progress reset), the choice, and the
 * open screen (0 the game, 1 the main menu, 2 high scores, 6 the info screen).
 */
public final class SaveStore {
    public static int choice;
    public static boolean forceRepaint;
    /**
     * True when the MIDlet's descriptor names a score server (attribute Score-Server).
     */
    public static boolean onlineAvailable;
    /**
     * The score server's address from the descriptor, null when none is named.
     */
    static String scoreServer;
    static int result;
    static int screen;
    static int previousScreen;
    /**
     * Setting ids 0..9: 2 locale index, 3 sound (0 on), 7 1 when no match can be resumed.
     */
    static int[] settings;
    private static String outputName;
    private static ByteArrayOutputStream output;

    private SaveStore() {
    }

    public static int getResult() {
        return result;
    }

    public static int getSetting(int id) {
        if (settings == null) {
            settings = new int[10];
            int locale = ResourceLoader.findLocaleIndex();
            settings[2] = locale < 0 ? 0 : locale;
            settings[7] = 1;
            try {
                DataInputStream in = openInput("settings");
                if (in != null) {
                    for (int i = 0; i < settings.length; i++) {
                        settings[i] = in.readInt();
                    }
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return settings[id];
    }

    public static void storeSetting(int id, int value) {
        if (getSetting(id) != value) {
            settings[id] = value;
            try {
                DataOutputStream out = openOutput("settings");
                for (int i = 0; i < settings.length; i++) {
                    out.writeInt(settings[i]);
                }
                close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The named record, or null when there is none.
     */
    public static DataInputStream openInput(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = null;
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            if (data != null) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Collects a record that close() then writes under this name.
     */
    public static DataOutputStream openOutput(String name) {
        outputName = name;
        output = new ByteArrayOutputStream();
        return new DataOutputStream(output);
    }

    public static void close() {
        if (outputName == null) {
            return;
        }
        byte[] data = output.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(outputName, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        outputName = null;
        output = null;
    }

    public static void openScreen(int id) {
        previousScreen = screen;
        screen = id;
        forceRepaint = true;
    }
}
