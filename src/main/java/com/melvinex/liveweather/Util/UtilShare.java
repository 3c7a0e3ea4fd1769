package com.melvinex.liveweather.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import com.melvinex.liveweather.MODEL.CurrentConditions;
import com.melvinex.liveweather.R;

import java.util.Date;

/**
 * Class Utilisaires pour la partie partage des infomations de la météo..
 */
public class UtilShare {

    /** Chaine de caractères correspondant à la clé sur l'intent pour le partage en lui méme */
    public final static String INTENT_SHARE = "Share";

    /** Le dossier dans lequel sera stocke le fichier representant la meteo */
    public final static String SHARE_DIRECTORY = "liveweather/share";

    /** Le nom du fichier devant contenir la meteo */
    public final static String SHARE_FILENAME = "meteo.png";

    /** Chaine de caractères correspondant au type d'attachement */
    public final static String ATTACH_TYPE = "image/png";

    /** Liens vers lequel se dirige un utilisateur lors d'un 'share' de l'application */
    public final static String MARKET_URL = "https://play.google.com/store/apps/details?id=com.app.liveweatherlite";

    /** Couleur de départ du dégradé */
    private final static int START_COLOR = Color.parseColor("#FFA7C0DD");

    /** Couleur de fin du dégradé */
    private final static int END_COLOR = Color.parseColor("#FF6789FC");

    /** Painter blanc */
    private static Paint whitePaint;

    /** Painter tamperature */
    private static Paint tempPaint;

    /** Painter date */
    private static Paint datePaint;

    /** Painter gris */
    private static Paint greyPaint;

    /** Painter pour les informations divers */
    private static Paint miscPaint;

    /** Constante correspondant à la traduction de la pression */
    private final static String PRESSURE = "P";

    /** Constante correspondant à l'unité de la pression en Mb */
    private final static String PRESSURE_UNIT = " mb";

    /** Constante correspondant à la traduction du Dewpoinpt */
    private final static String DEWPOINT = "Dewpoint";

    /** Indique si l'ensemble des painters a été configuré ou pas. */
    private static boolean isPaintersConfigured = false;

    /**
     * Permet de configurer et d'intializer l'ensemble des painters.
     */
    private static void configurePainters(Context context) {
        // The painters are built only once, on the first call that passes a non-null context;
        // later calls reuse them, so their text sizes keep the pixel values computed from that
        // first context. A null context leaves the flag false and the painters unset.
        if (!isPaintersConfigured && context != null) {

            // On setup les painters qu'une seule fois..
            isPaintersConfigured = true;

            // Initialisation des outils graphiques..
            whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setStrokeWidth(1);
            whitePaint.setTextSize(Util.dpiToPixels(context, 20));
            whitePaint.setColor(Color.WHITE);
            whitePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


            tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setStrokeWidth(1);
            tempPaint.setTextSize(Util.dpiToPixels(context, 17));
            tempPaint.setColor(Color.WHITE);
            tempPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            datePaint = new Paint();
            datePaint.setAntiAlias(true);
            datePaint.setStrokeWidth(1);
            datePaint.setTextSize(Util.dpiToPixels(context, 12));
            datePaint.setColor(Color.WHITE);

            greyPaint = new Paint();
            greyPaint.setAntiAlias(true);
            greyPaint.setStrokeWidth(1);
            greyPaint.setTextSize(Util.dpiToPixels(context, 14));
            greyPaint.setColor(Color.parseColor("#DDDDDD"));

            miscPaint = new Paint();
            miscPaint.setAntiAlias(true);
            miscPaint.setStrokeWidth(1);
            miscPaint.setTextSize(Util.dpiToPixels(context, 12));
            miscPaint.setColor(Color.parseColor("#DDDDDD"));
        }
    }

    /**
     * Permet de generer un bitmap contenant les informations
     * de l'objet Mété, actuellement affiché sur l'application.
     *
     * @param context Le contexte sur lequel s'appuie cette fonction.
     * @param meteo   L'objet Meteo contenant les informations à representer dans le bitmap.
     * @return Retourne le bitmap correspondant ou null si le parametre context ou meteo est null.
     */
    public static Bitmap generateMeteoBitmap(Context context, Meteo meteo) {

        // On obtient l'état actuelle du ciel pour reporter cela
        // sur la météo..
        Bitmap bitmap = null;

        // Without a context, a meteo object or current conditions, nothing is drawn and the method
        // returns null.
        if (context != null
                && meteo != null
                && meteo.getCurrentConditions() != null) {

            CurrentConditions current = meteo.getCurrentConditions();

            // Configuration au besoin des painters..
            configurePainters(context);

            // Every coordinate below is expressed in dp within this 250 x 245 dp area and
            // converted the same way, so the layout scales as one block.
            int width = (int) Util.dpiToPixels(context, 250);   // 250 dp de largeur
            int height = (int) Util.dpiToPixels(context, 245);   // 245 dp de hauteur

            // Création du bitmap cible et du canvas..
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Drawing order matters: each later draw paints over the earlier ones, so the
            // background texture must come first.
            Canvas c = new Canvas(bitmap);

            // Image de fond
            BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.sky_texture));
            d.setBounds(0, 0, width, height);
            d.draw(c);

            // Ajout du nom de la ville..
            String city = meteo.getCity();
            // Centres the text horizontally by starting it half its measured width left of the
            // middle. For example, with a width of 500 px and a text 120 px wide, x = 250 - 60 =
            // 190.
            c.drawText(city, (width / 2) - (whitePaint.measureText(city) / 2), Util.dpiToPixels(context, 28), whitePaint);

            // Rectangle supérieur..
            // Construction du couple de couleur..
            LinearGradient gradient = new LinearGradient((int) Util.dpiToPixels(context, 20), (int) Util.dpiToPixels(context, 20),
                    (int) Util.dpiToPixels(context, 230), (int) Util.dpiToPixels(context, 120),
                    START_COLOR, END_COLOR, Shader.TileMode.REPEAT);

            // Each rectangle gets its own paint because its gradient shader covers a different
            // vertical range.
            Paint backPaint = new Paint();
            backPaint.setDither(true);
            backPaint.setShader(gradient);
            // Upper block from 20 to 230 dp across and 40 to 120 dp down, with 4 dp corner radii.
            // The temperature, icon, sun times and date are drawn inside it afterwards.
            c.drawRoundRect(new RectF(Util.dpiToPixels(context, 20), Util.dpiToPixels(context, 40),
                            Util.dpiToPixels(context, 230), Util.dpiToPixels(context, 120)),
                    Util.dpiToPixels(context, 4), Util.dpiToPixels(context, 4), backPaint);

            String temperature = current.getTemperatureInPreferredUnitWithUnit(context);
            c.drawText(temperature, Util.dpiToPixels(context, 100), Util.dpiToPixels(context, 85), tempPaint);

            // Ajout de l'icone..
            d = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), UtilIcons.icon(current.getIcon())));
            d.setBounds((int) Util.dpiToPixels(context, 30), (int) Util.dpiToPixels(context, 50), (int) Util.dpiToPixels(context, 90), (int) Util.dpiToPixels(context, 110));
            d.draw(c);

            // Ajout du sunrise/sunset si sont obtenus..
            Date sunriseDate = meteo.getSunrise();
            Date sunsetDate = meteo.getSunset();

            // The sunrise and sunset icons and times are drawn only when both dates exist, so the
            // pair never appears half filled.
            if (sunriseDate != null && sunsetDate != null) {
                d = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.sunrise));
                d.setBounds((int) Util.dpiToPixels(context, 160), (int) Util.dpiToPixels(context, 70), (int) Util.dpiToPixels(context, 185), (int) Util.dpiToPixels(context, 95));
                d.draw(c);

                d = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.sunset));
                d.setBounds((int) Util.dpiToPixels(context, 163), (int) Util.dpiToPixels(context, 85), (int) Util.dpiToPixels(context, 183), (int) Util.dpiToPixels(context, 105));
                d.draw(c);

                String valSunrise = Util.SUN_HOURS_FORMATTER.format(sunriseDate);
                String valSunset = Util.SUN_HOURS_FORMATTER.format(sunsetDate);

                c.drawText(valSunrise, Util.dpiToPixels(context, 190), Util.dpiToPixels(context, 81), datePaint);
                c.drawText(valSunset, Util.dpiToPixels(context, 190), Util.dpiToPixels(context, 99), datePaint);
            }

            // Ajout de la condition..
            String conditions = current.getCondition();
            // Uses the same centring as the city name, measured with greyPaint because that paint
            // draws this line.
            c.drawText(conditions, (width / 2) - (greyPaint.measureText(conditions) / 2), Util.dpiToPixels(context, 145), greyPaint);

            // Ajout de la date si elle est non vide..
            String dateCastFormatted = meteo.getCurrentDateFormatted();
            // A null or empty date string leaves this spot blank.
            if (dateCastFormatted != null && !"".equals(dateCastFormatted)) {
                c.drawText(dateCastFormatted, Util.dpiToPixels(context, 160), Util.dpiToPixels(context, 60), datePaint);
            }

            // Rectangle inférieur..
            // Construction du couple de couleur..
            gradient = new LinearGradient((int) Util.dpiToPixels(context, 20), (int) Util.dpiToPixels(context, 155),
                    (int) Util.dpiToPixels(context, 230), (int) Util.dpiToPixels(context, 220),
                    START_COLOR, END_COLOR, Shader.TileMode.REPEAT);

            // Lower block from 160 to 220 dp down, holding the humidity, wind, pressure and
            // dewpoint rows.
            backPaint = new Paint();
            backPaint.setDither(true);
            backPaint.setShader(gradient);
            c.drawRoundRect(new RectF(Util.dpiToPixels(context, 20), Util.dpiToPixels(context, 160),
                            Util.dpiToPixels(context, 230), Util.dpiToPixels(context, 220)),
                    Util.dpiToPixels(context, 4), Util.dpiToPixels(context, 4), backPaint);

            // Construction de la ligne. Humidité - Vent...
            // Icones humidité
            d = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.humidity));
            d.setBounds((int) Util.dpiToPixels(context, 30), (int) Util.dpiToPixels(context, 170), (int) Util.dpiToPixels(context, 50), (int) Util.dpiToPixels(context, 190));
            d.draw(c);

            String valHumidity = current.getHumidity();
            // A null or empty humidity is replaced by the localized "not available" text, so the
            // row is never blank.
            if (valHumidity == null || "".equals(valHumidity)) {
                valHumidity = context.getString(R.string.not_available);
            }

            // Pourcentage de l'humidité
            c.drawText(valHumidity, Util.dpiToPixels(context, 55), Util.dpiToPixels(context, 185), miscPaint);

            // Icone vent
            d = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.wind));
            d.setBounds((int) Util.dpiToPixels(context, 100), (int) Util.dpiToPixels(context, 170), (int) Util.dpiToPixels(context, 120), (int) Util.dpiToPixels(context, 190));
            d.draw(c);

            String valWind = current.constructWindCondition();
            if (valWind == null || "".equals(valWind)) {
                // The wind fallback uses the same "not available" text, followed by a trailing
                // space.
                valWind = context.getString(R.string.not_available) + " ";
            }

            // Vent issue des conditions..
            c.drawText(valWind, Util.dpiToPixels(context, 128), Util.dpiToPixels(context, 185), miscPaint);

            // Pression et Dewpoint..
            String pressure = current.getPressure();
            String dewpoint = current.getDewpointInPreferredUnit(context);

            // On affiche pression et dewpoint si ils sont disponibles..
            if (pressure != null
                    && dewpoint != null) {
                // Pressure and dewpoint are drawn only when both are non-null. Unlike humidity and
                // wind, an empty string here is still drawn, with nothing in front of the unit.
                c.drawText(PRESSURE, Util.dpiToPixels(context, 35), Util.dpiToPixels(context, 207), datePaint);
                c.drawText(pressure + PRESSURE_UNIT, Util.dpiToPixels(context, 48), Util.dpiToPixels(context, 207), miscPaint);

                c.drawText(DEWPOINT, Util.dpiToPixels(context, 120), Util.dpiToPixels(context, 207), datePaint);
                c.drawText(dewpoint, Util.dpiToPixels(context, 182), Util.dpiToPixels(context, 207), miscPaint);
            }
        }

        // Returns null when the guard above fails; otherwise returns a freshly created ARGB_8888
        // bitmap.
        return bitmap;
    }

    /**
     * Permet de formater le contenu passe en parametre sur des retours à la ligne, quand c'est nécessaire,
     * et sur le lien à ajouter dans le partage.
     *
     * @param content La chaine de caractères à formater.
     * @return Retourne la chaine de caractères formater à l'interieur d'un objet de type Spanned.
     */
    public static Spanned formatContent(String content) {

        // On par d'une chaine vide..
        Spanned rtnSpanned = new SpannedString("");

        // A null content yields an empty SpannedString rather than null. Otherwise line breaks
        // become HTML breaks and each "#link#" marker becomes an anchor to MARKET_URL before the
        // text is parsed as HTML.
        if (content != null) {
            // On effectue un replace de l'ensemble des caractères de retour à la ligne
            // et le lien à effectuer..
            String finalHtml = content.replace("\n", "<br />")
                    .replace("#link#", "<a href=\"" + MARKET_URL + "\">" + MARKET_URL + "</a>");

            // On construit le spanned..
            rtnSpanned = Html.fromHtml(finalHtml);
        }

        return rtnSpanned;
    }
}
