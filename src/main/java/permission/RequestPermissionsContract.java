package permission;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.permission.a_2;
import i7.e_2;
import i7.g_2;
import l7.d_2;
import x6.l_2;
import x6.p_2;
import y6.w_2;

public final class RequestPermissionsContract extends a_2 {
   public static final Companion Companion = new Companion((e_2)null);

   @Override
   public Intent a(Context context, Object input) {
      return this.buildIntent(context, (String[])input);
   }

   @Override
   public a_2.a_3 b(Context context, Object input) {
      return this.synchronousPermissionCheck(context, (String[])input);
   }

   public Intent buildIntent(Context context, String[] input) {
      g_2.e(context, "context");
      g_2.e(input, "input");
      return Companion.createRequestIntent(input);
   }

   // Returns an immediate result when nothing is requested or every permission is already granted.
   public a_2.a_3 synchronousPermissionCheck(Context context, String[] input) {
      g_2.e(context, "context");
      g_2.e(input, "input");
      if (input.length == 0) {
         return new a_2.a_3(w_2.d());
      }

      boolean allGranted = true;
      for (String permission : input) {
         // Any non-zero check result counts as not granted and ends the scan early.
         if (androidx.core.content.a_2.a(context, permission) != 0) {
            allGranted = false;
            break;
         }
      }

      a_2.a_3 result;
      if (allGranted) {
         int capacity = d_2.a(w_2.a(input.length), 16);
         // A LinkedHashMap keeps the request order; a permission listed twice ends up as a single
         // entry.
         Map grants = new LinkedHashMap(capacity);
         int count = input.length;

         for(int index = 0; index < count; ++index) {
            l_2 pair = p_2.a(input[index], Boolean.TRUE);
            grants.put(pair.c(), pair.d());
         }

         result = new a_2.a_3(grants);
      } else {
         // A null result means there is no synchronous answer, so the request intent has to be
         // launched.
         result = null;
      }

      return result;
   }

   @Override
   public Map c(int resultCode, Intent intent) {
      // -1 is Activity.RESULT_OK; any other code, or a missing intent, gives the w_2.d() result.
      if (resultCode != -1) {
         return w_2.d();
      } else if (intent == null) {
         return w_2.d();
      } else {
         String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         if (grantResults != null && permissions != null) {
            Collection granted = new ArrayList(grantResults.length);

            for (int grantResult : grantResults) {
               // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
               granted.add(grantResult == 0);
            }

            // Permission names are paired with the grant flags by position.
            return w_2.g((Iterable)y6.g_2.p((Iterable)y6.a_2.d(permissions), granted));
         } else {
            return w_2.d();
         }
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(e_2 marker) {
         this();
      }

      public final Intent createRequestIntent(String[] input) {
         g_2.e(input, "input");
         // The action and extra key must match the keys read back in c().
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
         g_2.d(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
         return intent;
      }
   }
}
