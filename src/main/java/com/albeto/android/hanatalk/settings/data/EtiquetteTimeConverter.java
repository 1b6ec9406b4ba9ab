/*
 * Holds a start time and an end time as six-digit HHmmss strings and keeps the pair ordered so the
 * end falls after the start, writing hours past midnight as 24 to 47. Either setTime overload
 * validates and stores one side; once both sides are valid, set48hFormat normalizes the pair on
 * each later successful set. The getters fold stored hours back into 24-hour or 12-hour form, and
 * until both sides are valid the hour, minute and AM/PM getters return 0, -1 or an empty string.
 */
package com.albeto.android.hanatalk.settings.data;

public class EtiquetteTimeConverter
{
    private static final String ADD_SECOND = "00";
    
    /**
     * Any value other than START_TIME is treated as the end time by every method that takes
     * startOrEnd.
     */
    public static final int START_TIME = 0;
    public static final int END_TIME = 1;
    public static final int AM = 0;
    public static final int PM = 1;
    
    private String mStartTime = "";
    private String mEndTime = "";

    /**
     * Set only by a successful setTime for that side and cleared by a failed one; the stored
     * string is kept when a set fails.
     */
    private boolean mIsStartTimeValid = false;
    private boolean mIsEndTimeValid = false;
    
    public void setTime (int startOrEnd, String time)
    {
        String requestedTime = time.trim();
        
        // Four digits HHmm become HHmm00, and anything that is not six characters after that is
        // rejected. The last two digits are never checked, and non-digit characters make parseInt
        // throw NumberFormatException, which is not caught.
        if ((requestedTime != null) && (requestedTime.length() == 4))
        {
            requestedTime += ADD_SECOND;
        }
        
        if ((requestedTime != null) && (requestedTime.length() == 6))
        {
            // Hours up to 47 are accepted, matching the 24 to 47 range that set48hFormat writes.
            if (checkHourMinValid(Integer.parseInt(requestedTime.substring(0, 2)), Integer.parseInt(requestedTime.substring(2,4))))
            {
                if (startOrEnd == START_TIME)
                {
                    mStartTime = requestedTime;
                    mIsStartTimeValid = true;
                }
                else
                {
                    mEndTime = requestedTime;
                    mIsEndTimeValid = true;
                }
                
                // The first successful call returns early inside, because the other side is not
                // yet valid.
                set48hFormat();
            }
            else
            {
                if (startOrEnd == START_TIME)
                {
                	mIsStartTimeValid = false;
                }
                else
                {
                	mIsEndTimeValid = false;
                }
            }
        }
        else
        {
            if (startOrEnd == START_TIME)
            {
            	mIsStartTimeValid = false;
            }
            else
            {
            	mIsEndTimeValid = false;
            }
        }    
    }
    
    // Keeps the end time after the start time, using hours up to 47 when it passes midnight
    private void set48hFormat ()
    {
        if (!isValid())
        {
            return;
        }
        
    	int startTime = Integer.parseInt(mStartTime);
        int endTime = Integer.parseInt(mEndTime);
        
        // Example: start 220000 with end 060000 gives end 300000; start 010000 with end 300000
        // gives end 060000, because 300000 - 240000 still exceeds 10000.
        if (startTime > endTime)
        {
        	endTime += 240000;
        }
        else if ((endTime - 240000) > startTime)
        {
            endTime -= 240000;
        }

        // When both have passed midnight, both shift back a day, so 250000 and 260000 become
        // 010000 and 020000.
        if ((startTime > 240000) && (endTime > 240000))
        {
            startTime -= 240000;
            endTime -= 240000;
        }
        
        mStartTime = String.valueOf(startTime);
        mEndTime = String.valueOf(endTime);

        // String.valueOf drops leading zeros, e.g. 60000, so both strings are padded back to six
        // digits.
        if (mStartTime.length() < 6)
        {
            while (mStartTime.length() != 6)
            {
            	mStartTime = "0" + mStartTime;
            }
        }
        
        if (mEndTime.length() < 6)
        {
            while (mEndTime.length() != 6)
            {
            	mEndTime = "0" + mEndTime;
            }
        }
    }
    
    public boolean isValid ()
    {
        return mIsStartTimeValid && mIsEndTimeValid;
    }
    
    public int get24FormatHour (int startOrEnd)
    {
        if (isValid())
        {
            int hour = (startOrEnd == START_TIME) ? Integer.parseInt(mStartTime.substring(0, 2))
                    : Integer.parseInt(mEndTime.substring(0, 2));
            // Folds the 24 to 47 range back to a clock hour, e.g. 30 gives 6; an invalid pair
            // gives 0, the same value as midnight.
            return (hour >= 24) ? hour - 24 : hour;
        }
        else
        {
            return 0;
        }
    }
    
    public int getMinute (int startOrEnd)
    {
    	if (isValid())
        {
    		return (startOrEnd == START_TIME) ? Integer.parseInt(mStartTime.substring(2, 4))
                : Integer.parseInt(mEndTime.substring(2, 4));
        }
        else
        {
            return 0;
        }
    }
    
    public String getStartTime()
    {
        return mStartTime;
    }
    
    public String getEndTime ()
    {
        return mEndTime;
    }
    
    public void setTime (int startOrEnd, int hour, int minute)
    {
        String time = "";
        
        // An hour or minute of three or more digits makes the string longer than six characters,
        // so the string overload rejects it.
        time += (hour < 10) ? "0" + String.valueOf(hour) : String.valueOf(hour);
        time += (minute < 10) ? "0" + String.valueOf(minute) : String.valueOf(minute);
        time += ADD_SECOND;
        
        setTime(startOrEnd, time);
    }
    
    public int getHourType (int startOrEnd)
    {
        if (isValid())
        {
            int hour = get24FormatHour(startOrEnd);

            return (((hour >= 0) && (hour <= 11)) ? AM : PM);
        }
        else
        {
            return -1;
        }
    }
    
    public String get24FormatHourString (int startOrEnd)
    {
        if (isValid())
        {
            String hour = String.valueOf(get24FormatHour(startOrEnd));
           
            return (hour.length() == 1) ? "0" + hour : hour;
        }
        else
        {
            return "";
        }
    }
    
    public String get12FormatHourString (int startOrEnd)
    {
        if (isValid())
        {
            int hourInt = get24FormatHour(startOrEnd); 
            // 0 stays 00 and 12 stays 12, while 13 to 23 map to 01 to 11.
            hourInt = (hourInt <= 12) ? hourInt : hourInt - 12;
            
            String hour = String.valueOf(hourInt);  
            return (hour.length() == 1) ? "0" + hour : hour;
        }
        else
        {
            return "";
        }
    }
    
    public String getMinuteString (int startOrEnd)
    {
        if (isValid())
        {
            return (startOrEnd == START_TIME) ? mStartTime.substring(2, 4) : mEndTime.substring(2, 4);
        }
        else
        {
            return "";
        }
    }
    
    private boolean checkHourMinValid (int hour, int min)
    {
        return ((hour >= 0) && (hour <= 47) && (min >= 0) && (min <= 59));
    }
}
