// Stand-in for the app's offline database main.sqlite (stubs/, see README): built from
// stubs/data/offline_db.sql with the SQLite JDBC driver, for the stub server to serve.
package stubserver;

import org.sqlite.JDBC;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class OfflineDatabase {

    private static File file;
    private static byte[] bytes;

    /**
     * The database file's bytes; the script runs once, into a temp file that later calls reuse.
     */
    public static synchronized byte[] bytes() throws IOException {
        if (bytes == null) {
            File built = File.createTempFile("main", ".sqlite");
            built.deleteOnExit();
            String script = Files.readString(new File(StubServer.DATA, "offline_db.sql").toPath());
            try (Connection connection = open(built); Statement statement = connection.createStatement()) {
                // Runs every statement of the script, not only the first.
                statement.executeUpdate(script);
            } catch (SQLException e) {
                throw new IOException(e);
            }
            file = built;
            bytes = Files.readAllBytes(built.toPath());
        }
        return bytes;
    }

    /**
     * The marker_text row (title, type, text, access) of a marker in lang, else in "en", or null
     * when the marker has neither.
     */
    static synchronized Map<String, String> markerText(String serverId, String lang) throws IOException {
        bytes();
        try (Connection connection = open(file); PreparedStatement select = connection.prepareStatement(
                "SELECT title, type, text, access FROM marker_text WHERE server_id = ? AND lang = ?")) {
            for (String language : new String[]{lang, "en"}) {
                select.setString(1, serverId);
                select.setString(2, language);
                try (ResultSet row = select.executeQuery()) {
                    if (row.next()) {
                        Map<String, String> text = new LinkedHashMap<>();
                        for (String column : new String[]{"title", "type", "text", "access"}) {
                            text.put(column, row.getString(column));
                        }
                        return text;
                    }
                }
            }
            return null;
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Asks the driver itself: DriverManager finds no driver from inside a Robolectric sandbox.
     */
    private static Connection open(File database) throws SQLException {
        return JDBC.createConnection("jdbc:sqlite:" + database.getAbsolutePath(), new Properties());
    }
}
