// Stand-in for the AiPN 3CS SDK's constants (com.cs2.AiPN_3CSConstants): not the real SDK.
package com.cs2;

public interface AiPN_3CSConstants {
    int ERROR_AiPN_3CS_NoError = 0;
    int ERROR_AiPN_3CS_AlreadyInitialize = -2;
}
