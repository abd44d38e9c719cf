/*
 * Fetches show recommendations with a GET to the tipps path and turns the JSON object reply into a
 * map from category name to a set of shows. Only the "featured" category is copied into the
 * result, so any other keys in the reply are dropped.
 */
package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.data.CFShow;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class TvTippsRetrieval extends AbstractBackendMethod<Map<String, Set<CFShow>>> {
    private final String callPath = "/api/get_show_tipps";

    @Override
    protected Map<String, Set<CFShow>> parseResponse(byte[] responseArray) {
        try {
            final Map<String, Object> rawTipps = getMapper().readValue(responseArray, Map.class);
            final Map<String, Set<CFShow>> parsedTipps = new HashMap<String, Set<CFShow>>();
            for(String category: rawTipps.keySet()) {
                if (category.equals("featured")) {
                    // The category value is written back to a JSON string so that JSONUtils can
                    // parse it as an array of CFShow; the HashSet drops shows that are equal by
                    // CFShow's equals and hashCode.
                    parsedTipps.put("featured", new HashSet<CFShow>(JSONUtils.parseJsonArray(getMapper().writeValueAsString(rawTipps.get(category)), CFShow.class)));
                }
            }
            return parsedTipps;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed parse is only printed and yields null rather than an empty map, so callers must
        // check for null.
        return null;

    }

    @Override
    protected HttpRequestBase getRequestMethod() {
        return new HttpGet(getApiDomain() + callPath);
    }
}
