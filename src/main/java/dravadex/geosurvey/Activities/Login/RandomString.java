/*
 * Builds an n-character numeric string, drawing each character independently from the ten digits
 * with SecureRandom; n=4 gives one of 10,000 codes, leading zeros kept.
 */
package dravadex.geosurvey.Activities.Login;

import java.security.SecureRandom;

public class RandomString {

    public String getAlphaNumericString(int n){

        String AlphaNumericString = "0123456789";
        StringBuilder sb = new StringBuilder(n);
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < n; i++) {
            int index = random.nextInt(AlphaNumericString.length());
            sb.append(AlphaNumericString.charAt(index));
        }

        return sb.toString();
    }
}
