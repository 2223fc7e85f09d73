/*
 * Lists the feature names a CECP engine may announce in its "feature" lines, each paired with the
 * Java type its value must have. ComputerPlayer looks a received name up with getFeature, checks
 * the parsed value with validate and uses getFriendlyTypeName only to word the log message when it
 * rejects a value. Boolean-typed features arrive as the integers 0 or 1, so validate accepts those
 * rather than Boolean objects.
 */
package com.renritec.games.chess.model.playing;

enum CECPFeature
{
    PING("ping", Boolean.class),
    SET_BOARD("setboard", Boolean.class),
    PLAY_OTHER("playother", Boolean.class),
    SAN("san", Boolean.class),
    USER_MOVE("usermove", Boolean.class),
    TIME("time", Boolean.class),
    DRAW("draw", Boolean.class),
    SIG_INT("sigint", Boolean.class),
    SIG_TERM("sigterm", Boolean.class),
    REUSE("reuse", Boolean.class),
    ANALYZE("analyze", Boolean.class),
    MY_NAME("myname", String.class),
    VARIANTS("variants", String.class),
    COLORS("colors", Boolean.class),
    ICS("ics", Boolean.class),
    NAME("name", Boolean.class),
    PAUSE("pause", Boolean.class),
    NPS("nps", Boolean.class),
    DEBUG("debug", Boolean.class),
    MEMORY("memory", Boolean.class),
    SMP("smp", Boolean.class),
    EGT("egt", String.class),
    OPTION("option", String.class),
    DONE("done", Integer.class);
    
    /**
     * The exact token the engine writes before "=", e.g. "setboard"; getFeature matches on it
     * case-sensitively.
     */
    private String name;
    
    /**
     * Only String, Integer and Boolean are handled by validate and getFriendlyTypeName; any other
     * class would make every value invalid and print as "unknown".
     */
    private Class<?> type;

    
    private CECPFeature(String name, Class<?> type)
    {
        this.name = name;
        this.type = type;
    }

    
    public String getName()
    {
        return name;
    }
    
    public Class<?> getType()
    {
        return type;
    }

    /**
     * Gives a lowercase type word for error messages; for example SAN yields "boolean" and MY_NAME
     * yields "string".
     */
    public String getFriendlyTypeName()
    {
        if (type == String.class)
        {
            return "string";
        }
        
        if (type == Integer.class)
        {
            return "integer";
        }
        
        if (type == Boolean.class)
        {
            return "boolean";
        }
        
        return "unknown";
    }
   
    /**
     * Checks a value parsed from the engine's output, where only Integer or String values are
     * produced, so a Boolean-typed feature must be an Integer of exactly 0 or 1. For example san=1
     * passes, while san=2 and san="yes" fail; a null value fails every branch because instanceof
     * is false.
     */
    public boolean validate(Object value)
    {
        if (type == String.class)
        {
            return (value instanceof String);
        }
        
        if (type == Integer.class)
        {
            return (value instanceof Integer);
        }
        
        if (type == Boolean.class)
        {
            if (! (value instanceof Integer))
            {
                return (false);
            }
            
            Integer integerValue = (Integer) value;
            if ((integerValue != 0) && (integerValue != 1))
            {
                return (false);
            }
            
            return (true);
        }
        
        return (false);
    }
    
    /**
     * Scans all constants in declaration order comparing names; an unknown or null name returns
     * null, which the caller answers with a "rejected" reply.
     */
    public static CECPFeature getFeature(String name)
    {
        for (CECPFeature feature : values())
        {
            if (feature.getName().equals(name))
            {
                return (feature);
            }
        }
        
        return null;
    }
}
