/*
 * Exchanges food nutrition records with a remote shared-foods service over HTTP. shareUpcFoodItem
 * uploads one CalorieItem as a GET query with an encrypted UPC, built by the getParameter
 * overloads and sent from a background AsyncTask, then shows a toast for the resulting status.
 * findUpcFoodItem and searchFoodItems make a blocking GET through the shared HTTP_CLIENT, read the
 * reply as a JSON array and turn each object into a CalorieItem with getCalorieItem. Missing
 * numbers become Double.MIN_VALUE, and daily-value percents are derived from the gram or milligram
 * amounts. The public methods are static synchronized, so they share one class-wide lock.
 */
package com.talronor.calories.upc;

import android.os.AsyncTask;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.misc.Encryption;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedFoodsHelper {
	
	/**
	 * These keys are used for the upload query. When parsing downloads, only description and units
	 * are read under these names; the other fields are read from camelCase JSON keys.
	 */
	public static final String UPC_PARAMETER = "upc";
	
	public static final String ANDROID_ID_PARAMETER = "android_id";
	public static final String DESCRIPTION_PARAMETER = "description";
	public static final String UNIT_NAME_PARAMETER = "unit_name";
	public static final String UNITS_PARAMETER = "units";
	
	public static final String CALORIES_PER_UNIT_PARAMETER = "calories_per_unit";
	public static final String FAT_CALORIES_PER_UNIT_PARAMETER = "fat_calories_per_unit";
	public static final String POINTS_PER_UNIT_PARAMETER = "points_per_unit";
	
	public static final String CALCIUM_PERCENT_PARAMETER = "calcium_percent";
	public static final String IRON_PERCENT_PARAMETER = "iron_percent";
	public static final String VITAMIN_A_PERCENT_PARAMETER = "vitamin_a_percent";
	public static final String VITAMIN_C_PERCENT_PARAMETER = "vitamin_c_percent";
	
	public static final String CHOLESTEROL_MGS_PARAMETER= "cholesterol_mgs";
	public static final String DIETARY_FIBER_GRAMS_PARAMETER = "dietary_fiber_grams";
	public static final String PROTEIN_GRAMS_PARAMETER = "protein_grams";
	public static final String SATURATED_FAT_GRAMS_PARAMETER = "saturated_fat_grams";
	public static final String SODIUM_MGS_PARAMETER = "sodium_mgs";
	public static final String SUGAR_GRAMS_PARAMETER = "sugar_grams";
	public static final String TOTAL_CARBOHYDRATE_GRAMS_PARAMETER = "total_carbohydrate_grams";
	public static final String TOTAL_FAT_GRAMS_PARAMETER = "total_fat_grams";
	public static final String TRANS_FAT_GRAMS_PARAMETER = "trans_fat_grams";
	
	/**
	 * Used by findUpcFoodItem and searchFoodItems, whose synchronized modifiers make their calls
	 * on this client take turns on the class lock.
	 */
	private static final DefaultHttpClient HTTP_CLIENT = new DefaultHttpClient();

	/**
	 * Returns at once, and the class lock is held only while the task is created and started, not
	 * during the network call. Failures show up only as the error toast.
	 */
	public static synchronized void shareUpcFoodItem(final CommonActivity commonActivity, final CalorieItem calorieItem) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				// Stays 0 if any step throws, and onPostExecute then reports an error.
				int responseCode = 0;
				try {
					String encryptedUpc = Encryption.encrypt(calorieItem.upc);
					// The "?" separator opens the query string. Every later field is appended with
					// "&".
					String upcParameter = getParameter("?", SharedFoodsHelper.UPC_PARAMETER, encryptedUpc);
					String androidId = Misc.getAndroidDeviceId(commonActivity);
					// A field is appended only when it has a value. Strings that are null or empty
					// are skipped, and doubles are skipped when Misc.isDoubleValid rejects them,
					// so the server receives only the fields that are present.
					String urlString = "http://foodshare.example/sharefood" + upcParameter
							+ getParameter(SharedFoodsHelper.ANDROID_ID_PARAMETER, androidId)
							+ getParameter(SharedFoodsHelper.DESCRIPTION_PARAMETER, calorieItem.description)
							+ getParameter(SharedFoodsHelper.CALORIES_PER_UNIT_PARAMETER, calorieItem.caloriesPerUnit)
							+ getParameter(SharedFoodsHelper.POINTS_PER_UNIT_PARAMETER, calorieItem.pointsPerUnit)
							+ getParameter(SharedFoodsHelper.UNITS_PARAMETER, calorieItem.units)
							+ getParameter(SharedFoodsHelper.UNIT_NAME_PARAMETER, calorieItem.unitName)
							+ getParameter(SharedFoodsHelper.FAT_CALORIES_PER_UNIT_PARAMETER, calorieItem.fatCaloriesPerUnit)
							+ getParameter(SharedFoodsHelper.TOTAL_FAT_GRAMS_PARAMETER, calorieItem.totalFatGrams)
							+ getParameter(SharedFoodsHelper.SATURATED_FAT_GRAMS_PARAMETER, calorieItem.saturatedFatGrams)
							+ getParameter(SharedFoodsHelper.TRANS_FAT_GRAMS_PARAMETER, calorieItem.transFatGrams)
							+ getParameter(SharedFoodsHelper.CHOLESTEROL_MGS_PARAMETER, calorieItem.cholesterolMilliGrams)
							+ getParameter(SharedFoodsHelper.SODIUM_MGS_PARAMETER, calorieItem.sodiumMilliGrams)
							+ getParameter(SharedFoodsHelper.TOTAL_CARBOHYDRATE_GRAMS_PARAMETER, calorieItem.totalCarbohydrateGrams)
							+ getParameter(SharedFoodsHelper.DIETARY_FIBER_GRAMS_PARAMETER, calorieItem.dietaryFiberGrams)
							+ getParameter(SharedFoodsHelper.SUGAR_GRAMS_PARAMETER, calorieItem.sugarsGrams)
							+ getParameter(SharedFoodsHelper.PROTEIN_GRAMS_PARAMETER, calorieItem.proteinGrams)
							+ getParameter(SharedFoodsHelper.VITAMIN_A_PERCENT_PARAMETER, calorieItem.vitaminAPercent)
							+ getParameter(SharedFoodsHelper.VITAMIN_C_PERCENT_PARAMETER, calorieItem.vitaminCPercent)
							+ getParameter(SharedFoodsHelper.CALCIUM_PERCENT_PARAMETER, calorieItem.calciumPercent)
							+ getParameter(SharedFoodsHelper.IRON_PERCENT_PARAMETER, calorieItem.ironPercent);
					URL url = new URL(urlString);
					HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();
					// Reading the status code waits for the server's reply. Any status is stored
					// here as-is, and the body is never read.
					responseCode = urlConnection.getResponseCode();
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return responseCode;
			}
			@Override
			protected void onPostExecute(Integer responseCode) {
				// AsyncTask runs onPostExecute on the main thread, so showing a toast here is
				// allowed. Only status 200 counts as success; a redirect or any other code shows
				// the error message.
				if (responseCode == HttpStatus.SC_OK) {
					Misc.showToast(commonActivity, R.string.share_food_success);
				} else {
					Misc.showToast(commonActivity, R.string.share_food_error);	
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Returns an empty string for a null or empty value, so the key is left out entirely. For
	 * example, separator "&", name "description" and value "Low fat milk" give
	 * "&description=Low+fat+milk", because URLEncoder turns spaces into "+".
	 */
	private static String getParameter(String separator, String parameterName, String value) throws Exception {
		String parameter = "";
		if ((value != null) && (value.length() > 0)) {
			parameter += separator + parameterName + "=" + URLEncoder.encode(value, "UTF-8");
		}
		return parameter;
	}

	private static String getParameter(String parameterName, String value) throws Exception {
		return getParameter("&", parameterName, value);
	}
	
	/**
	 * Numbers are written with Double.toString. For example, name "units" and value 2.5 give
	 * "&units=2.5". A value rejected by Misc.isDoubleValid gives "".
	 */
	private static String getParameter(String parameterName, double value) throws Exception {
		String parameter = "";
		if (Misc.isDoubleValid(value)) {
			parameter = "&" + parameterName + "=" + URLEncoder.encode(Double.toString(value), "UTF-8");
		}
		return parameter;
	}
	
	/**
	 * Runs the request on the calling thread and returns the first matching item. It returns null
	 * when the reply is an empty array or when any request, status or parse error occurs.
	 */
	public static synchronized CalorieItem findUpcFoodItem(String upc) {
		CalorieItem calorieItem = null;
		try {
			String encryptedUpc = Encryption.encrypt(upc);
			String urlString = "http://foodshare.example/findfood?" + SharedFoodsHelper.UPC_PARAMETER + "=" + encryptedUpc;
			HttpGet httpget = new HttpGet(urlString);
			// BasicResponseHandler throws for a status of 300 or above. The catch below turns that
			// into a null result.
			String responseStr = HTTP_CLIENT.execute(httpget, new BasicResponseHandler());
			if (responseStr != null) {
				JSONArray jsonFoodArray = new JSONArray(responseStr);
				if (jsonFoodArray.length() > 0) {
					// Any further matches in the array are ignored.
					JSONObject jsonFood = jsonFoodArray.getJSONObject(0);
					calorieItem = getCalorieItem(jsonFood);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return calorieItem;
	}
	
	/**
	 * Always returns a list and never null. On error it is empty, or it holds the items parsed
	 * before the failing element.
	 */
	public static synchronized List<CalorieItem> searchFoodItems(String searchTerms) {
		List<CalorieItem> calorieItemList = new ArrayList<CalorieItem>();
		try {
			// The search text is encrypted and appended without URL-encoding.
			String encryptedSearchTerms = Encryption.encrypt(searchTerms);
			String urlString = "http://foodshare.example/findfood?search_terms=" + encryptedSearchTerms;
			HttpGet httpget = new HttpGet(urlString);
			String responseStr = HTTP_CLIENT.execute(httpget, new BasicResponseHandler());
			if (responseStr != null) {
				JSONArray jsonFoodArray = new JSONArray(responseStr);
				for (int i = 0; i < jsonFoodArray.length(); i++) {
					JSONObject jsonFood = jsonFoodArray.getJSONObject(i);
					CalorieItem calorieItem = getCalorieItem(jsonFood);
					// Items are added in the server's array order.
					calorieItemList.add(calorieItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return calorieItemList;
	}
	
	/**
	 * Builds an item marked as SHARED with an UNDEFINED type. description, unitName and upc are
	 * required, and a missing one throws JSONException. Numeric fields are optional.
	 */
	private static CalorieItem getCalorieItem(JSONObject jsonFood) throws JSONException {
		CalorieItem calorieItem = new CalorieItem(CalorieItem.Type.UNDEFINED);
		calorieItem.source = CalorieItem.Source.SHARED;
		calorieItem.description = jsonFood.getString(SharedFoodsHelper.DESCRIPTION_PARAMETER);
		calorieItem.units = getDoubleValue(jsonFood, SharedFoodsHelper.UNITS_PARAMETER);
		calorieItem.unitName = jsonFood.getString("unitName");
		calorieItem.upc = jsonFood.getString("upc");
		calorieItem.caloriesPerUnit = getDoubleValue(jsonFood, "caloriesPerUnit");
		calorieItem.pointsPerUnit = getDoubleValue(jsonFood, "pointsPerUnit");
		calorieItem.fatCaloriesPerUnit = getDoubleValue(jsonFood, "fatCaloriesPerUnit");
		calorieItem.totalFatGrams = getDoubleValue(jsonFood, "totalFatGrams");
		// Each percent is computed right after its amount is read, because getDailyPercent uses
		// that amount. Moving it above the read would compute from the default field value.
		calorieItem.totalFatPercent = getDailyPercent(calorieItem.totalFatGrams, CalorieItem.TOTAL_FAT_DV);
		calorieItem.saturatedFatGrams = getDoubleValue(jsonFood, "saturatedFatGrams");
		calorieItem.saturatedFatPercent = getDailyPercent(calorieItem.saturatedFatGrams, CalorieItem.SAT_FAT_DV);
		calorieItem.transFatGrams = getDoubleValue(jsonFood, "transFatGrams");
		calorieItem.cholesterolMilliGrams = getDoubleValue(jsonFood, "cholesterolMilliGrams");
		calorieItem.cholesterolPercent = getDailyPercent(calorieItem.cholesterolMilliGrams, CalorieItem.CHOL_DV);
		calorieItem.sodiumMilliGrams = getDoubleValue(jsonFood, "sodiumMilliGrams");
		calorieItem.sodiumPercent = getDailyPercent(calorieItem.sodiumMilliGrams, CalorieItem.SODIUM_DV);
		calorieItem.totalCarbohydrateGrams = getDoubleValue(jsonFood, "totalCarbohydrateGrams");
		calorieItem.totalCarbohydratePercent = getDailyPercent(calorieItem.totalCarbohydrateGrams, CalorieItem.TOTAL_CARB_DV);
		calorieItem.dietaryFiberGrams = getDoubleValue(jsonFood, "dietaryFiberGrams");
		calorieItem.dietaryFiberPercent = getDailyPercent(calorieItem.dietaryFiberGrams, CalorieItem.FIBER_DV);
		calorieItem.sugarsGrams = getDoubleValue(jsonFood, "sugarsGrams");
		calorieItem.proteinGrams = getDoubleValue(jsonFood, "proteinGrams");
		calorieItem.proteinPercent = getDailyPercent(calorieItem.proteinGrams, CalorieItem.PROTEIN_DV);
		calorieItem.vitaminAPercent = getDoubleValue(jsonFood, "vitaminAPercent");
		calorieItem.vitaminCPercent = getDoubleValue(jsonFood, "vitaminCPercent");
		calorieItem.calciumPercent = getDoubleValue(jsonFood, "calciumPercent");
		calorieItem.ironPercent = getDoubleValue(jsonFood, "ironPercent");
		return calorieItem;
	}

	// Double.MIN_VALUE marks a missing value
	private static double getDoubleValue(JSONObject jsonFood, String name) throws JSONException {
		// Only absent keys get the marker. A key that is present but not numeric makes getDouble
		// throw.
		double value = Double.MIN_VALUE;
		if (jsonFood.has(name)) {
			value = jsonFood.getDouble(name);
		}
		return value;
	}
	
	/**
	 * Passes the missing-value marker through unchanged, so an absent amount also gives an absent
	 * percent. Otherwise it returns 100 * value / dailyValue; for example, value 13 with
	 * dailyValue 65 gives 20.
	 */
	private static double getDailyPercent(double value, double dailyValue) {
		double percent = Double.MIN_VALUE;
		if (value != Double.MIN_VALUE) {
			percent = (100 * value / dailyValue);
		}
		return percent;
	}
}
