/*
 * Steps of the blade-discovery chain, in the order they advance.
 */
package pelvirel;

enum GetBladeGroupPhase {

    GET_SLOT_NUMBER,
    GET_BLADE_LIST,
    GET_MODEL_VALUE,
    GET_IP_ADDRESS,
    GET_BLADE_INFO
}
