/*
 * Adapts a runtime permission request to the ActivityResult API: the input is an array of
 * permission names and the output maps each name to whether it was granted. createIntent builds
 * the request intent through the companion. getSynchronousResult lets the launcher skip the system
 * dialog when nothing is asked or all permissions are already held. parseResult turns the returned
 * intent's extras into the map. The untyped overrides cast the input to String[] and delegate to
 * typed methods.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.ContextCompat;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RequestPermissionsContract extends ActivityResultContract {
   public static final Companion Companion = new Companion(null);

   @Override
   public Intent createIntent(Context context, Object input) {
      // Casts the untyped input to String[]; any other type fails with ClassCastException.
      return this.buildIntent(context, (String[])input);
   }

   @Override
   public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
      return this.synchronousPermissionCheck(context, (String[])input);
   }

   public Intent buildIntent(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return Companion.createRequestIntent(input);
   }

   // Returns an immediate result when nothing is requested or every permission is already granted.
   public ActivityResultContract.SynchronousResult synchronousPermissionCheck(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      if (input.length == 0) {
         return new ActivityResultContract.SynchronousResult(MapsKt.emptyMap());
      }

      boolean allGranted = true;
      for (String permission : input) {
         // Any permission not granted ends the scan early.
         if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            allGranted = false;
            break;
         }
      }

      ActivityResultContract.SynchronousResult result;
      if (allGranted) {
         // The map is sized from the permission count but never below 16. As a LinkedHashMap it
         // keeps input order, and a repeated name ends up as one key.
         int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
         Map grants = new LinkedHashMap(capacity);
         int count = input.length;

         for(int index = 0; index < count; ++index) {
            Pair pair = TuplesKt.to(input[index], Boolean.TRUE);
            grants.put(pair.getFirst(), pair.getSecond());
         }

         result = new ActivityResultContract.SynchronousResult(grants);
      } else {
         // A null synchronous result tells the launcher to start the request intent and deliver
         // the outcome through parseResult().
         result = null;
      }

      return result;
   }

   @Override
   public Map parseResult(int resultCode, Intent intent) {
      // Any other code than RESULT_OK, or a missing intent, gives the empty map.
      if (resultCode != Activity.RESULT_OK) {
         return MapsKt.emptyMap();
      } else if (intent == null) {
         return MapsKt.emptyMap();
      } else {
         String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         if (grantResults != null && permissions != null) {
            // One Boolean per grant code, in the same order, true only for PERMISSION_GRANTED.
            Collection granted = new ArrayList(grantResults.length);

            for (int grantResult : grantResults) {
               granted.add(grantResult == PackageManager.PERMISSION_GRANTED);
            }

            // Null names are dropped and zip stops at the shorter list. For example, names
            // [CAMERA, RECORD_AUDIO] with codes [0, -1] give {CAMERA=true, RECORD_AUDIO=false};
            // for a repeated name, toMap keeps the last value.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), granted));
         } else {
            return MapsKt.emptyMap();
         }
      }
   }

   /**
    * Holds the intent builder as a static-style helper, reached through the Companion field.
    */
   public static final class Companion {
      private Companion() {
      }

      /**
       * Public constructor that takes an unused marker; the Companion field calls it with null
       * because the no-argument constructor is private.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final Intent createRequestIntent(String[] input) {
         Intrinsics.checkNotNullParameter(input, "input");
         // The action and extra key must match the keys read back in parseResult().
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
         Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
         return intent;
      }
   }
}
