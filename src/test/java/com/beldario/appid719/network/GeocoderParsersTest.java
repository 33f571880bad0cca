/*
 * Tests the two geocoder parsers and the Retrofit body reader in Helper. Both parsers drop results
 * whose point lies outside map borders read through PrefsIoUtil, so the @Before step first stores
 * a box around central Paris. Each parser returns an empty list for well-formed JSON with no
 * results, and null when the text is not JSON.
 */
package com.beldario.appid719.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldario.appid719.helper.PrefsIoUtil;
import com.beldario.appid719.map_module.search.AddressItem;
import com.beldario.appid719.network.address_search.BingResultParser;
import com.beldario.appid719.network.address_search.YandexResultParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Geocoder answers parse to the addresses inside the stored map borders, and a Retrofit
 * body reads to text.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocoderParsersTest {

    /**
     * Borders are stored as strings: longitude 2.2 to 2.5 and latitude 48.8 to 48.9. Rue de Rivoli
     * (48.8566, 2.3522) and the Louvre (48.8606, 2.3376) fall inside; Berlin (52.52) and Moscow
     * (55.75) fall outside.
     */
    @Before
    public void storeParisBorders() {
        PrefsIoUtil.setString("map_border_left", "2.2");
        PrefsIoUtil.setString("map_border_bottom", "48.8");
        PrefsIoUtil.setString("map_border_right", "2.5");
        PrefsIoUtil.setString("map_border_top", "48.9");
    }

    @Test
    public void bingKeepsResultsInsideTheMap() {
        String answer = "{\"resourceSets\":[{\"resources\":["
                + "{\"name\":\"Rue de Rivoli\",\"geocodePoints\":[{\"coordinates\":[48.8566,2.3522]}]},"
                + "{\"name\":\"Berlin\",\"geocodePoints\":[{\"coordinates\":[52.52,13.40]}]},"
                + "{\"name\":\"Somewhere\"}]}]}";
        // Bing coordinates come latitude first. The resource with no geocodePoints is still kept
        // as the second item, so only a point outside the box removes a result.
        ArrayList<AddressItem> items = new BingResultParser().parseBingAddress(answer);
        assertEquals(2, items.size());
        assertEquals("Rue de Rivoli", items.get(0).getAddress());
        assertEquals(48.8566, items.get(0).getLatitude(), 1e-9);
        assertEquals("Somewhere", items.get(1).getAddress());
        assertEquals(0, new BingResultParser().parseBingAddress("{\"resourceSets\":[]}").size());
        assertNull(new BingResultParser().parseBingAddress("{not json"));
        assertNull(new BingResultParser().parseBingAddress(""));
    }

    @Test
    public void yandexReadsLongitudeFirstAndDropsPointsOutside() {
        String answer = "{\"response\":{\"GeoObjectCollection\":{\"featureMember\":["
                + "{\"GeoObject\":{\"metaDataProperty\":{\"GeocoderMetaData\":{\"text\":\"Paris, Louvre\"}},\"Point\":{\"pos\":\"2.3376 48.8606\"}}},"
                + "{\"GeoObject\":{\"metaDataProperty\":{\"GeocoderMetaData\":{\"text\":\"Moscow\"}},\"Point\":{\"pos\":\"37.62 55.75\"}}}]}}}";
        // A Yandex pos is "longitude latitude": "2.3376 48.8606" must give latitude 48.8606 and
        // longitude 2.3376. Moscow's latitude of 55.75 is outside the box.
        ArrayList<AddressItem> items = new YandexResultParser().parseYandexAddress(answer);
        assertEquals(1, items.size());
        assertEquals("Paris, Louvre", items.get(0).getAddress());
        assertEquals(48.8606, items.get(0).getLatitude(), 1e-9);
        assertEquals(2.3376, items.get(0).getLongitude(), 1e-9);
        assertEquals(0, new YandexResultParser().parseYandexAddress("{\"response\":{}}").size());
        assertNull(new YandexResultParser().parseYandexAddress("]"));
    }

    @Test
    public void withoutBordersNoPointIsOnTheMap() {
        // With the right border removed, even the Paris point counts as outside, so the result is
        // an empty list, not null.
        PrefsIoUtil.remove("map_border_right");
        String answer = "{\"resourceSets\":[{\"resources\":[{\"name\":\"Rue de Rivoli\",\"geocodePoints\":[{\"coordinates\":[48.8566,2.3522]}]}]}]}";
        assertEquals(0, new BingResultParser().parseBingAddress(answer).size());
    }

    @Test
    public void retrofitBodyReadsAsLines() throws Exception {
        // The CRLF body is read line by line, and each line, the last included, gets the platform
        // line separator appended. A null response, or a 204 response with no body, must yield
        // null.
        Response response = new Response("http://api.mt.example/", 200, "OK", new ArrayList<Header>(),
                new TypedString("first\r\nsecond"));
        String newLine = System.getProperty("line.separator");
        assertEquals("first" + newLine + "second" + newLine, new Helper().getMyBodyString(response));
        assertNull(new Helper().getMyBodyString(null));
        assertNull(new Helper().getMyBodyString(new Response("u", 204, "No Content", new ArrayList<Header>(), null)));
    }
}
