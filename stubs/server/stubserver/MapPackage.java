// Stand-in for the map server's offline map package (stubs/, see README): a zip of a GraphHopper
// graph and an empty mapsforge map file, built from stubs/data/map/<name>.osm on first request.
package stubserver;

import com.graphhopper.GraphHopper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.util.CmdArgs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MapPackage {

    private static final Pattern BOUNDS = Pattern.compile(
            "<bounds minlat=\"([-.\\d]+)\" minlon=\"([-.\\d]+)\" maxlat=\"([-.\\d]+)\" maxlon=\"([-.\\d]+)\"");

    private static final Map<String, byte[]> built = new HashMap<>();

    /**
     * The zip of the folder mapName + "-gh" as the app unpacks it: the car and foot graph with
     * contraction hierarchies, and mapName + ".map" covering the OSM file's bounds. Built once.
     */
    public static synchronized byte[] zip(String mapName) throws IOException {
        byte[] zip = built.get(mapName);
        if (zip == null) {
            zip = build(mapName);
            built.put(mapName, zip);
        }
        return zip;
    }

    private static byte[] build(String mapName) throws IOException {
        File osm = new File(StubServer.DATA, "map/" + mapName + ".osm");
        File folder = new File(Files.createTempDirectory("map").toFile(), mapName + "-gh");
        // CH for the default "fastest" weighting of each vehicle is on by default; 4 KB segments
        // instead of 1 MB keep the graph's files small; small islands stay, so routes to them fail
        GraphHopper hopper = new GraphHopperOSM().init(new CmdArgs()
                .put("datareader.file", osm.getPath())
                .put("graph.location", folder.getPath())
                .put("graph.dataaccess.segment_size", 4096)
                .put("prepare.min_network_size", 0)
                .put("prepare.min_one_way_network_size", 0))
                .setEncodingManager(EncodingManager.create("car,foot"));
        hopper.importOrLoad();
        hopper.close();

        Matcher bounds = BOUNDS.matcher(new String(Files.readAllBytes(osm.toPath()), StandardCharsets.UTF_8));
        bounds.find();
        Files.write(new File(folder, mapName + ".map").toPath(), mapFile(micro(bounds.group(1)),
                micro(bounds.group(2)), micro(bounds.group(3)), micro(bounds.group(4))));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                file.delete();
            }
        }
        folder.delete();
        folder.getParentFile().delete();
        return bytes.toByteArray();
    }

    private static int micro(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 1e6);
    }

    /**
     * A mapsforge binary map file, format version 3, with the given bounds in microdegrees: one
     * zoom interval (base zoom 14, zooms 0 to 21) whose sub-file is only the tile index, every
     * entry pointing at the sub-file's end, so that every tile is empty.
     */
    private static byte[] mapFile(int minLat, int minLon, int maxLat, int maxLon) throws IOException {
        int zoom = 14;
        long tiles = (tileX(maxLon, zoom) - tileX(minLon, zoom) + 1)
                * (tileY(minLat, zoom) - tileY(maxLat, zoom) + 1);
        int headerSize = 72; // the header after its size field, as written below
        long subFileStart = 20 + 4 + headerSize;
        long subFileSize = 5 * tiles;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("mapsforge binary OSM");
        out.writeInt(headerSize);
        out.writeInt(3);
        out.writeLong(subFileStart + subFileSize);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(minLat);
        out.writeInt(minLon);
        out.writeInt(maxLat);
        out.writeInt(maxLon);
        out.writeShort(256);
        out.writeByte(8); // length of the projection name as a one-byte variable-length number
        out.writeBytes("Mercator");
        out.writeByte(0); // flags: no optional fields
        out.writeShort(0); // POI tags
        out.writeShort(0); // way tags
        out.writeByte(1); // zoom intervals
        out.writeByte(zoom);
        out.writeByte(0);
        out.writeByte(21);
        out.writeLong(subFileStart);
        out.writeLong(subFileSize);
        for (long i = 0; i < tiles; i++) {
            // 5-byte offset of the tile from the sub-file's start; the water bit stays clear
            out.writeByte((int) (subFileSize >>> 32));
            out.writeInt((int) subFileSize);
        }
        return bytes.toByteArray();
    }

    private static long tileX(int lonE6, int zoom) {
        return (long) ((lonE6 / 1e6 + 180) / 360 * (1 << zoom));
    }

    private static long tileY(int latE6, int zoom) {
        double sin = Math.sin(Math.toRadians(latE6 / 1e6));
        return (long) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom));
    }
}
