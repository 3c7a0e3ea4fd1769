package com.melvinex.liveweather.location;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UtilLocations {

    /**
     * Read the raw text file containing all location of different country
     *
     * @param ctx : Context where you want
     * @param res: Ressource ID of the file
     */
    public static ArrayList<String> readRawTextFile(Context ctx, int res) {
        ArrayList<String> result = new ArrayList<String>();
        // Reads with the platform default charset.
        BufferedReader buffreader = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(res)));
        String line;
        // Adds one element per line, without terminators, in file order. The loop ends when
        // readLine returns null.
        while (true) {
            try {
                line = buffreader.readLine();
                if (line == null) {
                    break;
                } else {
                    result.add(line);
                }

            } catch (IOException e) {
                // ignored, keep reading
            }
        }
        try {
            buffreader.close();
        } catch (IOException e) {
            // ignored, the lines are read
        }
        return result;
    }
}
