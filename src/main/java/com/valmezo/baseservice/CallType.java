/*
 * Holds the current call type as a static int and answers questions about it. The CT_ codes run
 * from 100 to 105. Each is-method compares the stored code against a fixed set of them, and
 * transCallType2Str turns a code into its constant name for log text.
 */
package com.valmezo.baseservice;

public class CallType {
	public static final int CT_IDLE = 100;
	public static final int CT_SIP_AUDIO = 101;
	public static final int CT_SIP_AV = 102;
	public static final int CT_SIP_CONF = 103;
	public static final int CT_PSTN = 104;
    public static final int CT_THIRD = 105;
    
    private static int curCallType = CT_IDLE;
    
    public static int getType()
    {
    	return curCallType;
    }
    
    public static void setType(int type)
    {
    	curCallType = type ;
    }
    
    public static boolean isSipConfCall()
    {
    	return (curCallType == CT_SIP_CONF);
    }

    public static boolean isSipNormalCall()
    {
    	return (curCallType == CT_SIP_AUDIO || curCallType == CT_SIP_AV);
    }
    
    public static boolean isPstnCall()
    {
    	return (curCallType == CT_PSTN);
    }

    public static boolean isInterceptSipCall()
    {
    	// True only for CT_PSTN and CT_THIRD.
    	return (curCallType == CT_PSTN || curCallType == CT_THIRD);
    }

    /**
     * True for both plain SIP types and CT_THIRD; false for CT_PSTN, CT_SIP_CONF and CT_IDLE.
     */
    public static boolean isInterceptPstnCall()
    {
    	return (curCallType == CT_SIP_AUDIO || curCallType == CT_SIP_AV || curCallType == CT_THIRD);
    }

    /**
     * True for every stored value except CT_THIRD and CT_IDLE, so a value outside 100..105 also
     * gives true.
     */
    public static boolean isInterceptThirdCall()
    {
    	return (curCallType != CT_THIRD && curCallType != CT_IDLE);
    }

    public static String transCallType2Str(int ct)
    {
    	// Kept for any unmatched code, leading space included: 106 returns this text, while 103
    	// returns "CT_SIP_CONF".
    	String ret = " CALL TYPE UNDEFINED!!!";
    	switch(ct)
    	{
    	case CT_IDLE : ret = "CT_IDLE"  ; 
    	      break;
    	case CT_SIP_AUDIO 	 : ret = "CT_SIP_AUDIO"      ; 
    		break;
    	case CT_SIP_AV 	     : ret = "CT_SIP_AV"         ; 
    		break;
    	case CT_SIP_CONF 	 : ret = "CT_SIP_CONF"       ;  
    		break;
    	case CT_PSTN   		 : ret = "CT_PSTN"           ;  
    		break; 
    	case CT_THIRD   	 : ret = "CT_THIRD"          ;  
    		break; 
    	}
    	return ret;
    }

}
