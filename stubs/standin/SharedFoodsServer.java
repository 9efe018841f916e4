// Stand-in for the shared-foods server (foodshare.example), for tests and the start run.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.talronor.calories.misc.Encryption;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedFoodsServer {

	/** Number parameters of /sharefood and the JSON keys the app reads them back from. */
	private static final String[][] NUMBERS = {
		{"units", "units"},
		{"calories_per_unit", "caloriesPerUnit"},
		{"points_per_unit", "pointsPerUnit"},
		{"fat_calories_per_unit", "fatCaloriesPerUnit"},
		{"total_fat_grams", "totalFatGrams"},
		{"saturated_fat_grams", "saturatedFatGrams"},
		{"trans_fat_grams", "transFatGrams"},
		{"cholesterol_mgs", "cholesterolMilliGrams"},
		{"sodium_mgs", "sodiumMilliGrams"},
		{"total_carbohydrate_grams", "totalCarbohydrateGrams"},
		{"dietary_fiber_grams", "dietaryFiberGrams"},
		{"sugar_grams", "sugarsGrams"},
		{"protein_grams", "proteinGrams"},
		{"vitamin_a_percent", "vitaminAPercent"},
		{"vitamin_c_percent", "vitaminCPercent"},
		{"calcium_percent", "calciumPercent"},
		{"iron_percent", "ironPercent"},
	};

	/** Shared foods by plain upc, in the order they were first shared. */
	private static final Map<String, JSONObject> FOODS = new LinkedHashMap<>();

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandIns.query(exchange);
		if (path.equals("/sharefood")) {
			shareFood(exchange, query);
		} else if (path.equals("/findfood")) {
			findFood(exchange, query);
		} else {
			StandIns.send(exchange, 404, "text/plain", "Not found");
		}
	}

	private static void shareFood(HttpExchange exchange, Map<String, String> query) throws IOException {
		String upc = decrypt(query.get("upc"));
		String description = query.get("description");
		if (upc == null || upc.isEmpty() || description == null || description.isEmpty()) {
			StandIns.send(exchange, 400, "text/plain", "upc and description are required");
			return;
		}
		JSONObject food = new JSONObject();
		try {
			food.put("upc", upc);
			food.put("description", description);
			food.put("unitName", query.getOrDefault("unit_name", ""));
			for (String[] number : NUMBERS) {
				String value = query.get(number[0]);
				if (value != null) {
					food.put(number[1], Double.parseDouble(value));
				}
			}
		} catch (Exception e) {
			StandIns.send(exchange, 400, "text/plain", "Bad value: " + e.getMessage());
			return;
		}
		synchronized (FOODS) {
			FOODS.remove(upc);
			FOODS.put(upc, food);
		}
		StandIns.log("shared food " + upc + " " + description + " from " + query.get("android_id"));
		StandIns.send(exchange, 200, "text/plain", "OK");
	}

	private static void findFood(HttpExchange exchange, Map<String, String> query) throws IOException {
		JSONArray found = new JSONArray();
		if (query.containsKey("upc")) {
			String upc = decrypt(query.get("upc"));
			if (upc == null) {
				StandIns.send(exchange, 400, "text/plain", "Bad upc");
				return;
			}
			synchronized (FOODS) {
				if (FOODS.containsKey(upc)) {
					found.put(FOODS.get(upc));
				}
			}
		} else if (query.containsKey("search_terms")) {
			String searchTerms = decrypt(query.get("search_terms"));
			if (searchTerms == null) {
				StandIns.send(exchange, 400, "text/plain", "Bad search_terms");
				return;
			}
			String[] terms = searchTerms.toLowerCase(Locale.ROOT).trim().split("\\s+");
			synchronized (FOODS) {
				for (JSONObject food : FOODS.values()) {
					if (containsAll(food.optString("description").toLowerCase(Locale.ROOT), terms)) {
						found.put(food);
					}
				}
			}
		} else {
			StandIns.send(exchange, 400, "text/plain", "upc or search_terms is required");
			return;
		}
		StandIns.send(exchange, 200, "application/json", found.toString());
	}

	private static boolean containsAll(String description, String[] terms) {
		for (String term : terms) {
			if (!description.contains(term)) {
				return false;
			}
		}
		return true;
	}

	/** Reverses Encryption.encrypt; null when the text is missing or does not decrypt. */
	private static String decrypt(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] encrypted = new byte[hex.length() / 2];
			for (int i = 0; i < encrypted.length; i++) {
				encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance(Encryption.CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Encryption.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
