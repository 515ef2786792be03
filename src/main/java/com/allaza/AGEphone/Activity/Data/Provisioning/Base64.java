/*
 * Converts between bytes and Base64 text over the 64-character alphabet in charSet. encode reads
 * three bytes at a time and carries the previous byte, so each output character can join bits from
 * two neighbouring bytes, then pads the tail with '='. decode maps each character back through
 * charSet.indexOf.
 */
package com.allaza.AGEphone.Activity.Data.Provisioning;

public class Base64 
{
    static String charSet 	= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Byte copy of charSet, filled once by the static block, so encode can store alphabet entries
     * straight into its byte array.
     */
    static byte []  encodeData	 	= new byte[charSet.length()];
    
    static
    {
    	for (int index=0; index<encodeData.length; index++)
    	{
    		encodeData[index] = (byte)charSet.charAt(index);
    	}
    }
 
    private Base64()
    {
    	
    }

	public static String encode( String input ) 
	{
		return encode( input.getBytes() );
	}
    
	public static String encode( byte input[] )
	{
		return encode(input, 0, input.length);
	}
    
	/**
	 * Encodes the given range; a line break is inserted after every 72 input bytes.
	 */
	public static String encode( byte input[],int offset,int nbyte )
	{
	    // Four characters per started group of three bytes, plus one slot per newline; for example
	    // nbyte 4 gives 4*2 + 0 = 8.
	    byte output[] = new byte[ 4*((nbyte+2)/3) + nbyte/72 ];
	    int  pos=0, byteCount=0, prevByte=0;
		int	 outputIndex=0;
	    
	    for( int i=offset; i<offset+nbyte; i++ )
	    {
	        int currentByte = (int)input[i];
	        
	        // byteCount runs 1, 2, 3 in each group, and each case writes only the 6-bit chunks
	        // whose bits are complete, taking the carried low bits from prevByte.
	        switch (++byteCount)
	        {
		        case 1:
				{
					output[outputIndex++] = encodeData[currentByte>>2 & 0x3f];
					break;
				}

		        case 2:
				{
					output[outputIndex++] = encodeData[prevByte<<4 & 0x30 | currentByte>>4 & 0xf];
					break;
				}

		        case 3:
				{
					output[outputIndex++] = encodeData[prevByte<<2 & 0x3c | currentByte>>6 & 0x3];
					output[outputIndex++] = encodeData[currentByte & 0x3f];
					
					byteCount = 0;
					break;
				}
	        }
	        
	        // pos counts input bytes, not output characters, which matches the nbyte/72 slots
	        // reserved above.
	        if (++pos >= 72)
	        {
	        	output[outputIndex++] = '\n';
	        		
	            pos = 0;
	        }

	        prevByte = currentByte;
	    }
	    
	    // One leftover byte writes its low two bits plus "==", and two leftover bytes write the
	    // low four bits plus "=".
	    switch (byteCount)
	    {
	        case 1:
			{
				output[outputIndex++] = encodeData[prevByte<<4 & 0x30];
				output[outputIndex++] = '=';
				output[outputIndex++] = '=';

				break;
			}

	        case 2:
			{
				output[outputIndex++] = encodeData[prevByte<<2 & 0x3c];
				output[outputIndex++] = '=';

				break;
			}
	    }

	    return new String( output );
	}
    
	/**
	 * Decoding stops at the first character outside the Base64 alphabet.
	 */
	public static byte[] decode( String input )
	{
	    // padding is 0, 1 or 2; for example "dQ==" sizes the array to 3 - 2 = 1 byte.
	    byte padding =  (input.endsWith("="))  ? (byte)0x01 : 0x00;
	    padding		+= 	(input.endsWith("==")) ? (byte)0x01 : 0x00;

	    byte decoded[] = new byte[ ((input.length()+3)/4)*3 - padding ];

	    // A write past the end of decoded is swallowed by the catch, and whatever was decoded so far is
	    // returned.
	    try
	    {
		    for (int i=0,j=0; i<input.length(); i++)
		    {
		    	int index = charSet.indexOf(input.charAt(i));

		    	if (index != -1) 
		    	{
		    		// The slot inside each four-character group comes from i, and '=' is not in
		    		// charSet, so padding ends the loop.
		    		switch (i%4)
		    		{
		    			case 0:
		    			{
		    				decoded[j] = (byte)(index<<2);
		    				break;
		    			}
		    			
		    			case 1:
		    			{
		    				decoded[j] |= (byte)(index>>4 & 0x3);
		    				j++;
		    				decoded[j] = (byte)(index<<4);
		    				break;
		    			}
		    			
		    			case 2:
		    			{
		    				decoded[j] |= (byte)(index>>2 & 0xf);
		    				j++;
		    				decoded[j] = (byte)(index<<6);
		    				break;
		    			}
		    			
		    			case 3:
		    			{
		    				decoded[j] = (byte)((byte)(index & 0x3f) | decoded[j]);
		    				j++;
		    				break;
		    			}
		    		}
		        }
		    	else
		    	{
			        break;
		    	}
		    }
	    }
	    catch( ArrayIndexOutOfBoundsException err )
	    {
		    	
	    }
	    
	    return decoded;
	}
}
