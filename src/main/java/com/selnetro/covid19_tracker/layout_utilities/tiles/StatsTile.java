/*
 * Turns a JSON object into a statistics tile of confirmed, cured and death counts with cured and
 * death percentages. The constructor looks for a "govData" key first and a "worldData" key second,
 * and inflates the same layout for either. It computes percentages from comma-stripped integers
 * and shows the counts through formatCount. When neither key is present, nothing is inflated and
 * the tile stays empty.
 */
package com.selnetro.covid19_tracker.layout_utilities.tiles;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnetro.covid19_tracker.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsTile extends LinearLayout {


    public StatsTile(final Context context, final JSONObject data, int minWidth, int minHeight) {
        super(context, null);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If both keys are present the govData branch wins, since worldData is only checked in the
        // else branch.
        if (data.has("govData")) {
            layoutInflater.inflate(R.layout.top_tile_card_2, this);
            TextView titleLabel = findViewById(R.id.topTile2Top);
            TextView confirmedLabel = findViewById(R.id.topTile2BL);
            TextView curedLabel = findViewById(R.id.topTile2Mid);
            TextView deathLabel = findViewById(R.id.topTile2BR);
            LinearLayout topTileCard = findViewById(R.id.topTileCard2);
            // This branch fixes the exact size through layout params, whereas the world branch
            // below only sets minimums.
            topTileCard.getLayoutParams().height = minHeight;
            topTileCard.getLayoutParams().width = minWidth;

            try {
                JSONObject govData = data.getJSONObject("govData");

                // Counts are parsed as int and widened to double, so the percentage division is
                // not integer division. Only JSONException is caught, so a NumberFormatException
                // from parseInt propagates out of the constructor.
                double confirmed = Integer.parseInt(govData.getString("confirmCases").replace(",", ""));
                double cured = Integer.parseInt(govData.getString("cured").replace(",", ""));
                double deaths = Integer.parseInt(govData.getString("death").replace(",", ""));

                // Example: 1,000 confirmed and 456 cured gives 45.6, rounded to 46; zero confirmed
                // and zero cured gives NaN, which Math.round turns into 0.
                int healedPercentageValue = (int) Math.round((cured * 100 / confirmed));
                int deathPercentageValue = (int) Math.round((deaths * 100 / confirmed));

                String confirmedCasesText = formatCount(govData.getString("confirmCases"));
                String curedText = formatCount(govData.getString("cured"));
                String deathText = formatCount(govData.getString("death"));
                titleLabel.setTextColor(Color.parseColor("#000000"));
                confirmedLabel.setTextColor(Color.parseColor("#000000"));
                curedLabel.setTextColor(Color.parseColor("#00C709"));
                deathLabel.setTextColor(Color.parseColor("#FF2D00"));
                titleLabel.setText("INDIAN STATISTICS");
                confirmedLabel.setText("CONFIRMED\n" + confirmedCasesText);
                curedLabel.setText("CURED\n" + curedText + "(" + healedPercentageValue + "%)");
                deathLabel.setText("DEATH\n" + deathText + "(" + deathPercentageValue + "%)");

            } catch (JSONException e) {
                // A missing key ends the try early, leaving any labels not yet set unchanged.
                e.printStackTrace();
            }
        } else if (data.has("worldData")) {
            layoutInflater.inflate(R.layout.top_tile_card_2, this);
            TextView titleLabel = findViewById(R.id.topTile2Top);
            TextView confirmedLabel = findViewById(R.id.topTile2BL);
            TextView curedLabel = findViewById(R.id.topTile2Mid);
            TextView deathLabel = findViewById(R.id.topTile2BR);
            LinearLayout topTileCard = findViewById(R.id.topTileCard2);

            topTileCard.setMinimumHeight(minHeight);
            topTileCard.setMinimumWidth(minWidth);

            try {

                JSONObject worldData = data.getJSONObject("worldData");

                // World data uses the "cases" and "recovered" keys where the Indian data uses
                // "confirmCases" and "cured"; "death" is shared.
                double confirmed = Integer.parseInt(worldData.getString("cases").replace(",", ""));
                double cured = Integer.parseInt(worldData.getString("recovered").replace(",", ""));
                double deaths = Integer.parseInt(worldData.getString("death").replace(",", ""));

                int healedPercentageValue = (int) Math.round((cured * 100 / confirmed));
                int deathPercentageValue = (int) Math.round((deaths * 100 / confirmed));

                String confirmedCasesText = formatCount(worldData.getString("cases"));
                String deathText = formatCount(worldData.getString("death"));
                String curedText = formatCount(worldData.getString("recovered"));

                titleLabel.setTextColor(Color.parseColor("#000000"));
                confirmedLabel.setTextColor(Color.parseColor("#000000"));
                curedLabel.setTextColor(Color.parseColor("#00C709"));
                deathLabel.setTextColor(Color.parseColor("#FF2D00"));
                titleLabel.setText("WORLD STATISTICS");
                confirmedLabel.setText("CONFIRMED\n" + confirmedCasesText);
                curedLabel.setText("CURED\n" + curedText + "(" + healedPercentageValue + "%)");
                deathLabel.setText("DEATH\n" + deathText + "(" + deathPercentageValue + "%)");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Groups digits Indian style (last three, then pairs) and drops the decimals
    private static String formatCount(String count) {
        double tcount = Double.parseDouble(count.replace(",", ""));
        // Locale.UK keeps the decimal separator a dot, which the regexes and the final substring
        // rely on, and the absolute value keeps a minus sign out of the grouping.
        String tvalue = String.format(Locale.UK, "%1.2f", Math.abs(tcount));
        // The first pass puts a comma before the last three integer digits, e.g. "1234567.00"
        // becomes "1234,567.00". "123.00" has nothing before those six characters, so it stays
        // unchanged.
        String regex = "(.+)(...\\...)";
        while (true) {
            tvalue = tvalue.replaceAll(regex, "$1,$2");
            // While three or more digits precede the first comma, the pair regex adds one comma
            // two digits earlier: "1234,567.00" becomes "12,34,567.00" and the loop stops.
            if (tvalue.matches("\\d{3,},.+"))
                regex = "(\\d+)(\\d{2},.+)";
            else break;
        }
        if (tcount < 0) tvalue = "-" + tvalue;
        // Cutting three characters removes ".00". Because %1.2f rounds first, 999.996 becomes
        // "1000.00" and then "1,000".
        return tvalue.substring(0, tvalue.length() - 3);
    }


}
