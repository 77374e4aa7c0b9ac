package prg.innards.signal.filter;

/**
 * Moves a value toward a target, one step per call to filter, with its speed (change per call)
 * at most the velocity limit, speeding up by at most the acceleration limit per call and braking
 * by at most the deceleration limit per call, so that it comes to rest exactly on the target.
 * The first call to filter starts at the target.
 */
public class DampedChangeLimiter
{
  protected float velocityLimit;
  protected float accelerationLimit;
  protected float decelerationLimit;
  /** Without a deceleration limit of its own, braking uses the acceleration limit. */
  protected final boolean separateDeceleration;

  protected float position;
  protected float velocity;
  protected boolean started=false;

  public DampedChangeLimiter(float velocityLimit,float accelerationLimit)
  {
    this.velocityLimit=velocityLimit;
    this.accelerationLimit=accelerationLimit;
    this.separateDeceleration=false;
  }

  public DampedChangeLimiter(float velocityLimit,float accelerationLimit,float decelerationLimit)
  {
    this.velocityLimit=velocityLimit;
    this.accelerationLimit=accelerationLimit;
    this.decelerationLimit=decelerationLimit;
    this.separateDeceleration=true;
  }

  protected float deceleration()
  {
    return separateDeceleration ? decelerationLimit : accelerationLimit;
  }

  /**
   * Takes one step toward target.
   *
   * @return the new value
   */
  public float filter(float target)
  {
    if (!started)
    {
      follow(target);
      return position;
    }
    float error=target-position;
    float direction=Math.signum(error);
    float decel=deceleration();
    // the fastest speed toward the target from which braking by decel per step still stops on
    // it: v+(v-decel)+(v-2*decel)+... = v*v/(2*decel)+v/2 must not pass the distance left
    float reachable=(float)(Math.sqrt(decel*decel/4.0+2.0*decel*Math.abs(error))-decel/2.0);
    float desired=direction*Math.min(velocityLimit,reachable);
    float change=desired-velocity;
    // speeding up (in the direction of motion) is bounded by the acceleration limit, slowing down
    // or turning by the deceleration limit
    boolean speedingUp=Math.abs(desired)>Math.abs(velocity)&&desired*velocity>=0;
    float limit=speedingUp ? accelerationLimit : decel;
    if (change>limit)
      change=limit;
    else if (change<-limit)
      change=-limit;
    velocity+=change;
    if (Math.abs(velocity)>velocityLimit)
      velocity=Math.signum(velocity)*velocityLimit;
    if ((velocity*error>0&&Math.abs(velocity)>=Math.abs(error))||(error==0&&velocity==0))
    {
      // this step reaches the target: stop on it
      position=target;
      velocity=0;
      return position;
    }
    position+=velocity;
    return position;
  }

  /**
   * @return about where the value would come to rest if it braked as hard as it may from now on.
   */
  public float whereCanYouStop()
  {
    float decel=deceleration();
    if (velocity==0||decel<=0)
      return position;
    return position+Math.signum(velocity)*velocity*velocity/(2*decel);
  }

  /**
   * Puts the value at position, at rest.
   */
  public void follow(float position)
  {
    this.position=position;
    this.velocity=0;
    this.started=true;
  }

  public void setAccelerationLimit(float accelerationLimit)
  {
    this.accelerationLimit=accelerationLimit;
  }

  public void setVelocityLimit(float velocityLimit)
  {
    this.velocityLimit=velocityLimit;
  }
}
