/*
 * Tests whether a character code falls in an accepted set (space, ASCII letters and several ranges
 * of the Devanagari block), and whether every character of a string does.
 */
package dravadex.geosurvey.Activities.Settings;

public class VerifyChar {
    public int lret;
    public boolean retval;

    private int mcode;

    /**
     * The parameter hides the mcode field; the outcome is also left in the public lret field as 1
     * or -1.
     */
    public boolean IsAlphaChar(int mcode){

        if (mcode == 32){
            // Space
            lret = 1;
        }
        else if(mcode >= 0x41 && mcode <= 0x5A){
            // Alphabates : A to Z
            lret = 1;
        }
        else if(mcode >= 0x61 && mcode <= 0x7A){
            // Alphabates : a To z
            lret = 1;
        }
        else if(mcode >= 0x0901 && mcode <= 0x0939){
            // a-K-aa ( Chinha )
            lret = 1;
        }
        else if(mcode >= 0x093E && mcode <= 0x0950){
            // a-K-aa ( Matra )
            lret = 1;
        }
        else if(mcode >= 0x0960 && mcode <= 0x0963){
            // Aamaar Chinha
            lret = 1;
        }
        else{
            lret = -1;
        }

        if (lret == -1)
            return false;

        return true;
    }

    /**
     * Stops at the first rejected char. On an empty string the loop never runs and the result is
     * whatever retval held before, which is false on a new instance.
     */
    public boolean IsAlphaStr(String pStr){

        for (int i=0; i<pStr.length(); i++){
            mcode = pStr.charAt(i);
            retval = IsAlphaChar(mcode);
            if (retval == false) {
                return retval;
            }
        }

        return retval;

    }

}
