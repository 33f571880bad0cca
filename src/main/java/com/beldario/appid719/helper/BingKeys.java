/*
 * Returns one of three Bing Maps keys, chosen at random on every call.
 */
package com.beldario.appid719.helper;

import java.util.Random;

public class BingKeys
{
     static String keys[]={"YOUR_BING_MAPS_KEY_1","YOUR_BING_MAPS_KEY_2","YOUR_BING_MAPS_KEY_3"};
     private static final String key1="YOUR_BING_MAPS_KEY_1";
     private static final String key2="YOUR_BING_MAPS_KEY_2";
     private static final String key3="YOUR_BING_MAPS_KEY_3";

     public static String getKey()
     {
         // randInt(0, 2) calls nextInt(3) and adds 0, so indexes 0, 1 and 2 are equally likely.
         return keys[randInt(0,2)];
     }
    private static int randInt(int min, int max) {

        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;

       return randomNum;
    }
}
