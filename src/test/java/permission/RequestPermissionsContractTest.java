/*
 * Checks, under Robolectric, the permission contract's three paths: the request Intent it builds
 * from permission names, the answer it gives at once when every asked permission is already
 * granted, and how it turns a returned Intent into a map from name to grant. Grants are made
 * through the Robolectric shadow of the test Application, so only permissions granted that way
 * count as held.
 */
package permission;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsContractTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private final RequestPermissionsContract contract = new RequestPermissionsContract();

    @Test
    public void requestIntentCarriesPermissionsAndGrantedOnesAnswerAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = contract.createIntent(app, new String[] {CAMERA, AUDIO});
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", intent.getAction());
        assertArrayEquals(new String[] {CAMERA, AUDIO},
                intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));

        // Only CAMERA is granted, so a request that also holds AUDIO must go to the system and
        // gets no synchronous result (null), while an empty request needs no asking and answers at
        // once with an empty map.
        Shadows.shadowOf(app).grantPermissions(CAMERA);
        assertEquals(Collections.singletonMap(CAMERA, true), contract.getSynchronousResult(app, new String[] {CAMERA}).getValue());
        assertNull(contract.getSynchronousResult(app, new String[] {CAMERA, AUDIO}));
        assertEquals(Collections.emptyMap(), contract.getSynchronousResult(app, new String[0]).getValue());
    }

    @Test
    public void parseResultPairsNamesWithGrantsOrGivesEmptyMap() {
        Intent result = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[] {CAMERA, AUDIO})
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put(CAMERA, true);
        expected.put(AUDIO, false);
        assertEquals(expected, contract.parseResult(Activity.RESULT_OK, result));

        // A cancelled result, a null Intent or an Intent without the extras each give an empty
        // map, not null or an exception.
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_CANCELED, result));
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_OK, null));
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_OK, new Intent()));
    }
}
