/*
 * Runs a touch-screen sorting exercise drawn with Processing: the player picks a category button,
 * taps group images to put up to three of them into that category's result box, and validates once
 * every category holds enough groups. Substrat builds every component and passes each finger
 * release, in a fixed order, to the command column, the two group pages and the result box, while
 * draw repaints them every frame. Selecting a category makes Commandes push its type to
 * BoxResultat, GroupesBox and Substrat, which all then act on that shared current type. Validation
 * sends the groups of wrongly filled categories back to their pages and shows a timed error
 * message; on success it shows a message whose tap finishes the activity and starts the launch
 * intent built in setup, when one was found.
 */
package com.zalnebex.missionh.app122;

import android.content.Intent;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.data.IntList;

public class App122 extends PApplet {
  

  /**
   * Callback through which Commandes hands the newly selected category type to every registered
   * component.
   */
  interface Observateur {
      /**
    * Met à jour les divers composants
    */
    void update(int type);
  }

  /**
   * Owns the page: builds the components from the background scale, draws them in a fixed order
   * and routes each release; its constants are the category ids that every other class uses as
   * array indexes.
   */
  class Substrat {
    static final int AGES             = 0;
    static final int AMITIES          = 1;
    static final int CITOYENNETES     = 2;
    static final int CROYANCES        = 3;
    static final int FAMILLES         = 4;
    static final int HABITATS         = 5;
    static final int LOISIRS          = 6;
    static final int TRAVAILS         = 7;
    /**
     * Has no command button and no result row of its own: only the second group page holds a group
     * with this id, and check() counts it as correct inside FAMILLES.
     */
    static final int FAMILLES_ALT     = 8;
    /**
     * Not part of the category list; it marks that no category has been chosen yet, so BoxResultat
     * refuses groups until a button is pressed.
     */
    static final int NONE             = 9;

    private PImage    __background;
    private PImage    __question;
    private float     __coeff;
    private IntList   __categories;
    private Commandes __commandes;
    private BoxResultat  __resultat;
    private GroupesBox __groupes;
    /**
     * Last category type received through update, used by updateCommande to pick the button to
     * change.
     */
    private int       __type;
    private Timer     __timer;
    private MessageErreur  __erreur;
    private MessageOK __messageOK;
    private Consigne  __consigne;
    private int       __width;
    private int       __height;
    private boolean   __flagMsgOK;
    /**
     * True at start, so the instructions overlay is shown until the player taps it.
     */
    private boolean   __flagConsigne;
    private Bouton    __bouton_retour;
    private Bouton    __bouton_consigne;
    private Bouton    __bouton_valider;

    /**
    * Constructeur de la page de l'application
    */
    public Substrat() {
      orientation (PORTRAIT);
      __height = displayHeight;
      __width = displayWidth;
      __timer = new Timer();
      __type = NONE;
      __background = loadImage("background.png");
      __question = loadImage("question_1.png");
      // Scale from the background's design width to the screen width, e.g. a 1440-pixel-wide
      // background on a 1080-pixel screen gives 0.75; image sizes below are multiplied by it,
      // while the literal positions are passed on as they are.
      __coeff = (float) displayWidth / __background.width;
      // Holds all nine ids including FAMILLES_ALT; each component leaves that id out where it has
      // no button or row.
      __categories = new IntList(AGES,AMITIES,CITOYENNETES,CROYANCES,FAMILLES,HABITATS,LOISIRS,TRAVAILS,FAMILLES_ALT);
      // Each component gets its own new IntList because Commandes and GroupesBox shuffle the list
      // they receive to randomise their layouts.
      __commandes = new Commandes(10, 680, __coeff, new IntList(__categories));  
      __resultat = new BoxResultat(525, 1290, __coeff, new IntList(__categories));
      __groupes = new GroupesBox(525, 520, __coeff, new IntList(__categories));
      // Registration order means BoxResultat, then GroupesBox, learn of a new selection before
      // Substrat itself is updated.
      __commandes.enregistre(__resultat);
      __commandes.enregistre(__groupes);
      __erreur = new MessageErreur(__coeff);
      __messageOK = new MessageOK(__coeff);
      __consigne = new Consigne(__coeff);
      __flagMsgOK = false;
      __flagConsigne = true;
      // Id -1 because these buttons are found only by position, never by id.
      __bouton_retour = new Bouton(-1, 1410, 20, __coeff);
      __bouton_retour.setBackground(loadImage("bouton_home.png"));
      // Same image for both appearances, so a status change leaves the button looking the same.
      __bouton_retour.setBackgroundAlt(loadImage("bouton_home.png"));
      __bouton_consigne = new Bouton(-1, 0, 520, __coeff);
      __bouton_consigne.setBackground(loadImage("bouton_consigne.png"));
      __bouton_consigne.setBackgroundAlt(loadImage("bouton_consigne.png"));
      __bouton_valider = new Bouton(-1, 720, 1750, __coeff);
      __bouton_valider.setBackground(loadImage("bouton_valider.png"));
      __bouton_valider.setBackgroundAlt(loadImage("bouton_valider.png"));
    }

    /**
    * Met à jour les divers composants
    */
    public void update(int type) {
      __type = type;
    }

    /**
    * Initialise le minuteur 
    */
    public void initialiseTimer() {
      __timer.initialise();
    }



    /**
    * Annule le minuteur 
    */
    public void annuleTimer() {
      __timer.annule();
    }


    /**
    * Met à jour les commandes
    */
    public void updateCommande(int etat) {
      // Sets the state of the button for the type last received through update, not necessarily
      // the one under the finger.
      __commandes.updateBouton(__type, etat);
    }


    /**
    * Lance la vérification de la solution
    */
    public void checkSolution() {
      IntList erreurs;
      erreurs = __resultat.check();
      // Marks every category absent from erreurs as OK and locks it before cleanFalse runs, so
      // updateMenu afterwards only sees the wrong categories as not OK.
      __commandes.valideBoutons(erreurs);
      cleanFalse(erreurs);
      // No wrong category: the success message is shown and the groups of the category currently
      // displayed are locked so they can no longer be taken back.
      if (erreurs.size() == 0) {
        __flagMsgOK = true;
        __resultat.lock();
        } else {
        // Registers the error message and stamps the start time; Timer.actualise, called from
        // affiche, then draws it until its delay runs out.
        __timer.enregistre(__erreur);
        __timer.initialise();
      }
    }


    /**
    * Nettoie les catégories dont la solution est fausse
    */
    public void cleanFalse(IntList liste) {
      // For each wrong category id, its groups go back to their own slot and initial position on
      // the group pages.
      for (int index : liste.array()) {
        __resultat.cleanCategorie(__groupes, index);
      }
      // Only when something was wrong are the non-OK buttons reset and one of them reselected.
      if (liste.size() > 0) __commandes.updateMenu();
    }


    /**
    *Méthode d'affichage des divers objets
    */
    public void affiche() {
      // Later calls are drawn on top, so the instructions overlay covers every component except
      // the validate button and the error message drawn by the timer.
      background(0);
      image (__background, 0, 0, __width, __height);
      image (__question, 0, 0, (__question.width * __coeff), (__question.height * __coeff));
      __commandes.affiche();
      __resultat.affiche();
      __groupes.affiche();
      if (__flagMsgOK) __messageOK.affiche();
      __bouton_retour.affiche();
      __bouton_consigne.affiche();
      if (__flagConsigne) __consigne.affiche();
      // The validate button appears only when every category button is ACTIF or OK, the same test
      // relache applies before validating.
      if (__commandes.check(false)) __bouton_valider.affiche();
      __timer.actualise();
    }

    /**
    * Réécriture de la méthode d'ordonnancement des divers actions
    */
    public void relache() {
      // Only the first matching branch runs, in this priority: home, success message, instructions
      // button, instructions overlay, validate; the three component handlers below still run on
      // every release.
      if (__bouton_retour.sousLeDoigt()) {
        exit();
        } else if (__flagMsgOK && __messageOK.estDessous()) {
        // Closes this activity before starting the one built in setup, where installed.
        getActivity().finish();
        if (launchIntent != null) startActivity(launchIntent);
        } else if (__bouton_consigne.sousLeDoigt()) {
        __flagConsigne = true;
        } else if (__flagConsigne && __consigne.estDessous()) {
        __flagConsigne = false;
        } else if (__bouton_valider.sousLeDoigt() && __commandes.check(false )) {
        checkSolution();

      }
      // Commands are handled first so that a category chosen in this release is already pushed to
      // the other components before they react.
      __commandes.relache();
      __groupes.relache(__resultat, __commandes);
      __resultat.relache(__groupes, __commandes);
    }

  }


  interface Timable {

    /**
    * Actualise les divers éléments
    */
    public void actualise(int time);
  }


  /**
   * Holds at most one Timable and its start time; enregistre replaces any earlier element,
   * initialise stamps millis(), and actualise, called each frame, passes that start time so the
   * element can measure elapsed time until annule drops it.
   */
  class Timer {
    private Timable __element;
    private int __time;

    /**
    * Constructeur du timer
    */
    public Timer() {
    }

    /**
    * Actualise l'élément enregistré
    */
    public void actualise() {
      // Does nothing when no element is registered or after annule.
      if (__element != null) {         
        __element.actualise(__time);
      }
    }

    /**
    * Enregistre l'élément à minuter
    */
    public void enregistre(Timable element) {
      __element=element;          
    }

    /**
    * Annule l'objet
    */
    public void annule() {
      __element = null;
    }

    /**
    * Initialise le Timer
    */ 
    public void initialise() {
      __time = millis();
    }
  }



  /**
   * Rectangle at a pixel position whose size stays zero until setBackground or the setters give it
   * one; subclasses add images, dragging and state.
   */
  class Zone {
    protected int    _id;
    protected int    _posX;
    protected int    _posY;
    protected int    _height;
    protected int    _width;
    protected PImage _background;
    protected float  _coeff;
    
    /**
    * Constructeur de la classe
    */
    Zone(int id, int posX, int posY, int zWidth, int zHeight, float coeff) {
      _id = id;
      _posX = posX;
      _posY = posY;
      _height = zHeight;
      _width = zWidth;
      _coeff = coeff;
    }


    /**
    * Teste si deux objets (selon une aire de travail) sont l'un sur l'autre
    */
    public Boolean intersect(ZoneMovable item) {
      // True when the item's centre lies inside the zone: for a zone at x 100 with width 200 and a
      // 40-wide item at x 80, the centre 100 passes, while an item at x 79 fails the first test.
      Boolean conditionHorizontale = ((item.getPosX() >= _posX - item.getWidth()/2) && ((item.getPosX() + item.getWidth()/2) <= _posX + _width));
      Boolean conditionVerticale = ((item.getPosY() >= _posY - item.getHeight()/2) && ((item.getPosY() + item.getHeight()/2) <= _posY + _height));      
      return conditionVerticale && conditionHorizontale;
    }


    /**
    * Retourne true si un point de coordonnées est compris dans la zone
    */
    public boolean estDessous(int posX, int posY) {
      // Edges count as inside, so a point exactly on the right or bottom border is under the zone.
      return (posX >= _posX) && (posX <= (_posX + _width)) && (posY >= _posY) && (posY <= (_posY + _height));
    }



    /**
    * Retourne true si la souris est sur le bouton
    */
    public boolean sousLeDoigt() {
      // Tests the last pointer position; called on release, it tells where the finger was lifted.
      return estDessous (mouseX, mouseY);      
    }


    /**
    * Affiche l'objet
    */
    public void affiche() {
      image (_background, _posX, _posY, _width, _height);
    }


    /**
    * Modifie l'image de fond de la zone
    */
    public void setBackground(PImage newImage) {
      _background = newImage;
      // Size follows the image scaled by coeff and truncated, e.g. a 200-pixel image at 0.75 gives
      // 150.
      _width = (int) (_background.width * _coeff);
      _height = (int) (_background.height * _coeff);
    } 


    /**
    * Modifie la position de l'objet
    */
    public void setPosX(int newPosX) {
      _posX = newPosX;
    }


  /**
    * Retourne la position de l'objet
    */
    public int getPosX() {
      return _posX;
    }


    /**
    * Modifie la position de l'objet en Y
    */
    public void setPosY(int newPosY) {
      _posY = newPosY;
    }


    /**
    * Retourne la position de l'objet en Y
    */
    public int getPosY() {
      return _posY;
    }


    /**
    * Retourne la hauteur de la zone 
    */
    public int getHeight() {
      return _height;
    }


    /**
    * Modifie la hauteur de la zone
    */
    public void setHeight(int newHeight) {
      _height = newHeight;
    }


    /**
    * Retourne la largeur de la zone
    */
    public int getWidth() {
      return _width;
    }


    /**
    * Modifie la largeur de la zone
    */
    public void setWidth(int newWidth) {
      _width = newWidth;
    }


    /**
    * Retourne l'id de la zone
    */
    public int getId() {
      return _id;
    }
  }


  /**
   * Zone that remembers its starting position so it can be put back, switches to an alternative
   * image in STATUS_ALT, and can be locked against dragging and against removal from the result
   * box.
   */
  class ZoneMovable extends Zone {
    static final int STATUS_NEUTRAL = 1;
    static final int STATUS_ALT     = 2;
    
    protected int     _posInitX;
    protected int     _posInitY;
    protected PImage  _backgroundAlt;
    protected float   _coeff;
    protected boolean _locked;
    protected int     _status;
    
    ZoneMovable (int id, int posX, int posY, float coeff) {
      super(id, posX, posY, 0, 0, coeff);
      _posInitX = posX;
      _posInitY = posY;
      _locked = false;
      _status =STATUS_NEUTRAL;
    }


    /**
    * Affiche l'objet avec une apparence différente suivant son statut
    */
    @Override
    public void affiche() {
      if (_status == STATUS_ALT) {
        image(_backgroundAlt, _posX, _posY, _width, _height);
        } else {
        super.affiche();
      }
    }

    
        /**
     * Verrouille le mouvement de l'objet
    */
    public void lock (boolean locked) {
      _locked = locked;
    }
    
    
    /**
     * Retourne l'état du verrouillage du mouvement de l'objet
    */
    public boolean isLocked() {
      return _locked;
    }

    
    /**
     * Ajoute une interaction avec le doigt de l'utilisateur
    */
    public void dynamise() {
      // Dragging needs the pointer pressed, over the zone and the zone unlocked.
      if (mousePressed && sousLeDoigt() &&  !isLocked()) {
        _suivreDoigt();
      }
    }

    
    /**
     * Change les coordonnées de l'objet selon le déplacement du doigt
    */
    protected void _suivreDoigt() {
      // Moves by the pointer's change since the previous frame, e.g. going from x 300 to 312
      // shifts the zone 12 pixels right.
      int dx = mouseX - pmouseX;
      int dy = mouseY - pmouseY;
      move(_posX+dx, _posY+dy);
    }
    
    
    /**
     * Change les coordonnées de l'objet
    */
    public void move (int posX, int posY) {
      _posX = posX;
      _posY = posY;
    }

    
    /**
     * Replace l'objet à sa position initiale
    */
    public void replace() {
      // Restores the position stored by the constructor or initPosition.
      move(_posInitX, _posInitY);
    }
    
    
    /**
     * Modifie le statut de l'objet
    */
    public void setStatus(int newStatus) {
      _status = newStatus;
    }
    
    
    /**
     * Retourne le statut de l'objet
    */
    public int getStatus() {
      return _status;
    }
    
    
    /**
     * Modifie l'apparence de l'objet
    */
    public void setBackgroundAlt(PImage newImage) {
      _backgroundAlt = newImage;
    }
    
    
    /**
     * Modifie la coordonnée initiale en X de l'objet
    */
    public void setPosInitX (int newPosX) {
      _posInitX = newPosX;
    }
    
    
    /**
     * Modifie la coordonnée initiale en Y de l'objet
    */
    public void setPosInitY (int newPosY) {
      _posInitY = newPosY;
    }
    
    
    /**
     * Modifie les coordonnées réelle et initiale de l'objet
    */
    public void initPosition (int newPosX, int newPosY) {
      // Setting both pairs makes later calls to replace return here.
      setPosX(newPosX);
      setPosInitX(newPosX);
      setPosY(newPosY);
      setPosInitY(newPosY);
    }
  }



  class Bouton extends ZoneMovable {
    private String __message;
    public boolean isSoluce;
    static final int STATUS_INACTIVE = 3;
    
    
    Bouton (int id, int posX, int posY, float coeff) {
      super(id, posX, posY, coeff);
    }

    
    /**
    * Modifie le message
    */
    public void setMessage(String newMessage) {
      __message = newMessage;
    }
    
    
    /**
    * Retourne le message
    */
    public String getMessage() {
      return __message;
    }
  }

  /**
   * Full-width instructions image, centred horizontally and placed a fifth of the way down the
   * screen, with its own hit test.
   */
  class Consigne {
    private PImage    __image;
    private int      __posX;
    private int      __posY;
    private int      __width;
    private int      __height;
    private float    __coeff;


    /**
    * Constructeur Consigne
    */
    public Consigne(float coeff) {
      __coeff = coeff;
      setBackground("consigne.png");
    }


    /**
    * Retourne true si le curseur de la souris est sur le message
    */
    public boolean estDessous() {
      return (mouseX >= __posX) && (mouseX <= (__posX + __width)) && (mouseY >= __posY) && (mouseY <= (__posY + __height));
    }


    /**
    * Affiche le message
    */
    private void affiche() {
      image (__image, __posX, __posY, __width, __height);
    }


    /**
    * Modifie l'image d'arrière plan du message
    */
    public void setBackground (String image) {
      __image = loadImage(image);
      __width = (int) (__image.width * __coeff);
      __height = (int) (__image.height * __coeff);
      // Works out as (displayWidth - image width × coeff) / 2, e.g. (1080 - 800 × 0.75) / 2 = 240.
      __posX = (int) (((displayWidth / __coeff)-__image.width)/2*__coeff);
      // Integer division comes before scaling, e.g. 1920 / 5 = 384, times 0.75 gives 288.
      __posY = (int) ((displayHeight  / 5) * __coeff);
    }
  }



  /**
   * Draggable group image whose _id is the category it belongs to and whose type is the page,
   * AGE_12 or AGE_32; the image file is chosen from both.
   */
  class Groupe extends ZoneMovable {
    static final int AGE_12 = 0;
    static final int AGE_32 = 1;
    private int __type;

    /**
    * Constructeur de classe
    */
    Groupe(int id, int posX, int posY, int type, float coeff) {
      super(id, posX, posY, coeff);
      __type = type;
      setBackground(loadImage("groupe_" + id + "_" + type + ".png"));
    }


    /**
    * Retourne true si les coordonnées en paramètre sont compris dans la zone
    */
    @Override
    public boolean estDessous(int posX, int posY) {
      return (posX >= _posX) && (posX <= (_posX + _width)) && (posY >= _posY) && (posY <= (_posY + _height));
    }


    /**
    * Affiche l'instance
    */
    @Override
    public void affiche() {
      image (_background, _posX, _posY, _width, _height);
    }


    /**
    * Retourne la nature du groupe
    */
    public int getNature() {
      return _id;
    }

    
  /**
  * Retourne le type de groupe
  */
    public int getType() {
      return __type;
    }      
  }

  /**
   * Shows one of two pages of group images, switched with two buttons, and sends a tapped group to
   * the result box for the selected category; a group taken back returns to its own page and slot.
   */
  class GroupesBox extends Zone implements Observateur {
    private int       __type;
    private PImage    __backgroundAlt;
    private Bouton    __btn32;
    private Bouton    __btn12;
    private int       __flag;
    /**
     * Indexed by page then category id; a null slot means that group is in the result box, or is
     * FAMILLES_ALT on the AGE_12 page.
     */
    private Groupe[][] __groupes;

    /**
    * Constructeur de classe
    */
    public GroupesBox(int posX, int posY, float coeff, IntList types) {
      super(-1, posX, posY, 0, 0, coeff);
      // Must come before the buttons are placed, since right-aligning the second one uses _width.
      setBackground(loadImage("cadre_12.png"));
      __backgroundAlt = loadImage("cadre_32.png");
      PImage bout = loadImage("bouton_32.png");
      // Right-aligned inside the frame: frame width plus its x, minus the scaled button width.
      __btn32 = new Bouton(-1, _width + posX - (int) (bout.width * coeff), posY + 10, coeff);
      __btn32.setBackground(bout);
      __btn32.setBackgroundAlt(bout);
      __btn12 = new Bouton(-1, posX, posY + 10, coeff);
      __btn12.setBackground (loadImage("bouton_12.png"));
      __btn12.setBackgroundAlt (loadImage("bouton_12.png"));
      __flag = Groupe.AGE_12;
      __groupes = new Groupe[2][types.size()];
      PImage img = loadImage ("groupe_0_0.png");
      PImage img2 = loadImage ("cadre_12.png");
      // Equal horizontal gap around three columns, e.g. a 900-wide frame and 250-wide groups at
      // 0.75 give (900 - 750) × 0.75 / 4 = 28.
      int decX = (int) ((img2.width - img.width * 3)* coeff / 4);
      // Same split vertically after keeping 120 design pixels at the top for the page buttons.
      int decY = (int)((img2.height - 120 - img.height * 3)* coeff / 4);
      types.shuffle();
      int mPosX,  mPosY = posY;
      int k = 0;
      for (int  i : types) {
        // The AGE_12 page leaves out FAMILLES_ALT, giving eight groups in rows of 3, 3 and 2.
        if (i != Substrat.FAMILLES_ALT) {
          // A new row starts every third group, and the row step is added before the first row
          // too, so the grid starts one row height below the frame's top.
          if (k % 3 == 0) mPosY += (int)(img.height * coeff + decY);
          mPosX = posX + decX + (int) (img.width * coeff + decX)*(k % 3) ;
          __groupes[Groupe.AGE_12][i] = new Groupe(i, mPosX, mPosY, Groupe.AGE_12, coeff);
          k++;
        }
      }
      // Reshuffled so the AGE_32 page, which keeps all nine groups in a 3 by 3 grid, has its own
      // order.
      types.shuffle();
      mPosY = posY;
      k = 0;
      for (int i : types) {
        if (k % 3 == 0) mPosY += (int)(img.height * coeff + decY);
        mPosX = posX + decX + (int) (img.width * coeff + decX) * (k % 3);
        __groupes[Groupe.AGE_32][i] = new Groupe(i, mPosX, mPosY, Groupe.AGE_32, coeff);
        k++;
      }
    }


    /**
    * Gère les actions à entreprendre au relâchement du curseur de la souris d'un groupe
    */
    public void relache(BoxResultat res, Commandes cmd) {
      // Page buttons are tested first, so the groups checked below belong to the page chosen by
      // this release.
      if (__btn12.sousLeDoigt()) {
        __flag = Groupe.AGE_12;
        } else if (__btn32.sousLeDoigt()) {
        __flag = Groupe.AGE_32;
      }
      for (int i = 0; i < __groupes[__flag].length; i++) {
        if (__groupes[__flag][i] != null) {
          // isAvailable is false until a category is selected and once its three slots are taken.
          if (__groupes[__flag][i].sousLeDoigt() && res.isAvailable()) {                       
            res.register(__groupes[__flag][i]);
            // Clears the slot on the current page, the page the group was tapped on; the group
            // keeps its old coordinates until BoxResultat.affiche moves it.
            removeGroupe(i);
            // Two or more groups make the category button ACTIF, fewer make it INACTIF.
            if (res.catIsFull()) {
              cmd.updateBouton(__type, Categorie.STATUS_ACTIF);
              } else {
              cmd.updateBouton(__type, Categorie.STATUS_INACTIF);
            }
            // Only one group moves per release.
            break;
          }
        }
      }
    }


    /**
    * Affiche
    */
    @Override
    public void affiche() {
      // Both frames are drawn with the current page's frame on top.
      if (__flag==Groupe.AGE_12) {
        image(__backgroundAlt, _posX, _posY, _width, _height);
        image(_background, _posX, _posY, _width, _height);
        }else {
        image(_background, _posX, _posY, _width, _height);
        image(__backgroundAlt, _posX, _posY, _width, _height);
      }
      __btn12.affiche();
      __btn32.affiche();
      for (Groupe obj : __groupes[__flag]) {
        if (obj != null) obj.affiche();
      }
    }

    
    /**
    * Met à jour la catégorie courante
    */
    @Override
    public void update(int type) {
      __type = type;
    }


    /**
    * Gère le switch des groupes
    */
    public void switchGroupe(int flag) {
      // Sets the page and swaps the two buttons' statuses.
      __flag = flag;
      if (flag == Groupe.AGE_12) {
        __btn32.setStatus(ZoneMovable.STATUS_ALT);
        __btn12.setStatus(ZoneMovable.STATUS_NEUTRAL);
        } else {
        __btn32.setStatus(ZoneMovable.STATUS_NEUTRAL);
        __btn12.setStatus(ZoneMovable.STATUS_ALT);
      }
    }


    /**
    * Enléve un groupe
    */
    public void removeGroupe(int type) {
      __groupes[__flag][type] = null;
    }


    /**
    * Réintègre un groupe dans la groupeBox
    */      
    public void addGroupe(Groupe obj) {
      // Uses the group's own page and nature, so it returns to its original slot even if the other
      // page is shown.
      __groupes[obj.getType()][obj.getNature()] = obj;
    }
  }



  /**
   * Error image centred on screen and shown for a fixed delay through the Timer.
   */
  class MessageErreur implements Timable {
    private int        __delay;
    private PImage    __image;
    private int      __posX;
    private int      __posY;
    private float    __coeff;

    public MessageErreur(float coeff) {
      // Display time in milliseconds.
      __delay = 3000;
      __image = loadImage("msg_erreur_1.png");
      __coeff = coeff;
      __posX = (int) (((displayWidth / __coeff)-__image.width)/2*__coeff);
      __posY = (int) (((displayHeight / __coeff)-__image.height) / 2 * __coeff);
    }


    /**
    *Méthode update spécifique Timer, vérifie si l'affichage arrive à son terme
    */
    public void actualise(int time) {
      // With a start time of 10000, frames up to 12999 draw the message and the frame at 13000
      // unregisters it.
      if ((millis() - time) < __delay) {
        affiche();
        } else {
        substrat.annuleTimer();
      }           
    }  


    /**
    * Retourne true si le curseur de la souris est sur le message
    */
    public boolean estDessous() {
      return (mouseX >= __posX) && (mouseX <= (__posX + __image.width * __coeff)) && (mouseY >= __posY) && (mouseY <= (__posY + __image.height * __coeff));
    }


    /**
    * Affiche le message
    */
    private void affiche() {
      image (__image, __posX, __posY, __image.width * __coeff, __image.height * __coeff);
    }


    /**
    * Modifie l'image d'arrière plan du message
    */
    public void setBackground (String image) {
      __image = loadImage(image);
      __posX = (int) (((displayWidth / __coeff)-__image.width)/2*__coeff);
      __posY = (int) (((displayHeight / __coeff)-__image.height) / 2 * __coeff);
    }
  }


  /**
   * Success image centred horizontally and vertically; Substrat decides when to draw it and tests
   * taps on it.
   */
  class MessageOK {
    private PImage    __image;
    private int      __posX;
    private int      __posY;
    private int      __width;
    private int      __height;
    private float    __coeff;


    /**
    * Constructeur MessageOK
    */
    public MessageOK(float coeff) {
      __coeff = coeff;
      setBackground("msg_ok.png");
    }


    /**
    * Retourne true si le curseur de la souris est sur le message
    */
    public boolean estDessous() {
      return (mouseX >= __posX) && (mouseX <= (__posX + __width)) && (mouseY >= __posY) && (mouseY <= (__posY + __height));
    }


    /**
    * Affiche le message
    */
    private void affiche() {
      image (__image, __posX, __posY, __width, __height);
    }


    /**
    * Modifie l'image d'arrière plan du message
    */
    public void setBackground (String image) {
      __image = loadImage(image);
      __width = (int) (__image.width * __coeff);
      __height = (int) (__image.height * __coeff);
      __posX = (int) (((displayWidth / __coeff)-__image.width)/2*__coeff);
      __posY = (int) (((displayHeight / __coeff)-__image.height) / 2 * __coeff);
    }
  }


  /**
   * Result box showing the up to three groups placed in the currently selected category and
   * judging all categories on validation.
   */
  class BoxResultat extends Zone implements Observateur {
    private Groupe[][] __categories; 
    private int       __type;
    private PImage    __label;


    public BoxResultat(int posX, int posY, float coeff, IntList types) {
      super(-1, posX, posY, 0, 0, coeff);
      setBackground(loadImage("cadre_categorie.png"));
      __type = Substrat.NONE;
      __label = null;
      // One row for each category with a button, so FAMILLES_ALT gets none, and three slots per
      // row.
      __categories = new Groupe[types.size()-1][3];
      for (int i = 0; i < types.size()-1; i++) {
        for (int k = 0; k < 3; k++) __categories[i][k] = null;
      }
    }


    /**
    * Affiche la BoxResulat
    */
    @Override
    public void affiche() {
      super.affiche();
      if (__label != null) {
        PImage img = loadImage("groupe_0_0.png"); 
        // Splits the spare width into four equal gaps around three columns, e.g. a 600-wide box
        // with 150-wide groups gives 37.
        int decX = (int) ((_width - img.width * 3 * _coeff)/4);
        int k = 0;
        int posX =  _posX + decX; 
        image(__label, _posX, _posY + 10, __label.width * _coeff, __label.height * _coeff);
        // Slot index fixes the column, so k also counts empty slots and a group keeps its column
        // when an earlier slot empties.
        for (Groupe grp : __categories[__type]) {
          if (grp != null) {
            int pX = posX + (int)(img.width * _coeff + decX) * k;
            grp.setPosX(pX);
            // Groups are repositioned here every frame, one group height below the box top.
            grp.setPosY(_posY + (int) (img.height * _coeff));
            grp.affiche();
          }
          k++;
        }
      }
    }


    /**
    * Met à jour la catégorisation des groupes selon la commande
    */
    @Override
    public void update(int type) {
      __type = type;
      // Label image for the chosen category, drawn at the top of the box.
      __label = loadImage("label_" + type + "_0.png");
    }


    /**
    * Enregistre le groupe choisi dans la catégorie
    */
    public void register(Groupe grp) {
      // Takes the first free slot and does nothing when all three are used; callers test
      // isAvailable first.
      for(int i = 0; i < 3; i++){
        if( __categories[__type][i] == null){
          __categories[__type][i] = grp;
          break;
        }
      }    
    }


    /**
    * Teste si la catégorie actuelle est disponible
    */
    public boolean isAvailable () {   
      // The NONE guard is needed because NONE is past the last row.
      if (__type != Substrat. NONE) {
        for (int i = 0; i < 3;i++) {
          if (__categories[__type][i] == null) return true;
        }
      }
      return false;
    }

    
    /**
    * Enléve les groupes présent dans la boxResultat lorsque le curseur de la souris de l'utilisateur est dessus
    */
    public void relache(GroupesBox grps, Commandes cmd) {
      // The finger must be on the box and a category must be selected before any slot is examined.
      if (sousLeDoigt() && __type != Substrat.NONE) {       
        for (int i = 0; i < 3; i++) {
          if (__categories[__type][i] != null) {
            if (__categories[__type][i].sousLeDoigt() && !__categories[__type][i].isLocked()) {
              Groupe tampon = __categories[__type][i];
              grps.addGroupe(tampon);
              // Back at its starting place on its page, which the constructor stored when the page
              // was laid out.
              tampon.replace();
              __categories[__type][i] = null;
              if (catIsFull()) {
                cmd.updateBouton(__type, Categorie.STATUS_ACTIF);
                } else {
                cmd.updateBouton(__type, Categorie.STATUS_INACTIF);
              }
              break;
            }
          }
        }
      }
    }



    /**
    * Nettoie les catégories
    */
    public void cleanCategorie(GroupesBox grps, int id) {
      // Works on the row given by id, whatever category is currently displayed.
      for (int i = 0; i < 3; i++) {
        if ( __categories[id][i] != null  ) {
          Groupe tampon = __categories[id][i];
          grps.addGroupe(tampon);
          tampon.replace();
          __categories[id][i] = null;
        }
      }
    }


    /**
    * Retourne true si la catégorie est pleine
    */
    public boolean catIsFull() {
      int nbr = 0;
      for (int i = 0; i < 3; i++) {
        if (__categories[__type][i] != null)nbr++;
      }
      // Counts as full with two groups, even though three slots exist.
      return nbr > 1;
    }



    /**
    * Retourne la liste des catégories dont les groupes sont mal placés
    */
    public IntList check () {
      IntList erreurs = new IntList();
      int k = 0;   
      // Rows are visited in order, so k is the category id of each row.
      for (Groupe[] tabGroupe : __categories) {
        int nbGood = 0;
        int nbSel = 0;
        // FAMILLES needs its three slots filled with groups whose nature is FAMILLES or
        // FAMILLES_ALT.
        if (k == Substrat.FAMILLES) {
          for (int i = 0; i < 3; i++) {
            if (tabGroupe[i] != null) {
              if ((tabGroupe[i].getNature() == k)||(tabGroupe[i].getNature() == Substrat.FAMILLES_ALT)) nbGood +=1;
            }
          }
          if (nbGood != 3) erreurs.append(k);
          } else {
          for (int i = 0; i < 3; i++) {
            if (tabGroupe[i] != null) {
              if (tabGroupe[i].getNature() == k) nbGood +=1;
              nbSel += 1;
            }
          }
          // Other rows need exactly two groups of their own nature and no third: natures 0, 0 and
          // empty pass for AGES, while 0, 0, 3 fail.
          if ((nbGood != 2)||(nbSel > 2)) erreurs.append(k);
        }
        k++;
      }
      return erreurs;
    }


    /**
    * Vérouille tous les groupes dans leur situation actuelle dans la boxResultat
    */
    public void lock() {
      // Locks only the groups of the category currently displayed.
      for (int i = 0; i < 3; i++) {
        if (__categories[__type][i] != null) {
          __categories[__type][i].lock(true);
        }
      }
    }
      
    }

  /**
   * Category button whose state picks its background image (0 to 2) and whose label image shows
   * whether it is the selected one; locking makes Commandes ignore taps on it.
   */
  class Categorie extends Zone {
    static final int STATUS_ACTIF    = 0;
    static final int STATUS_INACTIF  = 1;
    static final int STATUS_OK       = 2;
    static final int STATUS_ERREUR   = 3;
    /**
     * Same value as STATUS_ACTIF, so select never changes an ACTIF state.
     */
    static final int STATUS_COMPLET  = 0;
    private int    __type;
    private int    __etat;
    private PImage __label;
    private PImage[] __backgrounds;
    private PImage[] __labels;
    private int[]    __status;
    private boolean  __lock;
    
    
    Categorie(int type, int posX, int posY, float coeff) {
      super(type, posX, posY, 0, 0, coeff);         
      // The three states that have a background image, loaded from the state's number.
      __status = new int[] {STATUS_ACTIF, STATUS_INACTIF, STATUS_OK};
      __backgrounds = new PImage[3];
      __labels = new PImage[2];
      __lock = false;
      for (int statut : __status) {
        __backgrounds[statut] = loadImage("bouton_" + str(statut) + ".png");
      }
      // Label 0 marks the selected button and label 1 the others.
      __labels[0] = loadImage("label_" + type + "_0.png");
      __labels[1] = loadImage("label_" + type + "_1.png");
      // The button's size comes from the inactive image and the label is drawn over it at that
      // size.
      setBackground (__backgrounds[STATUS_INACTIF]);
      __label = __labels[1];
      __type = type;
      __etat = STATUS_INACTIF;
    }

    
    @Override
    public void affiche () {
      super.affiche ();
      image (__label, _posX, _posY, _width, _height);
    }


    public void select (int etat) {
      // Changes the stored state but not the background image.
      if (__etat != STATUS_COMPLET) {
        __etat = etat;
      }
      __label = __labels[0];
    }


    public void unselect () {
      __label = __labels[1];
    }

    
    public int getType () {
      return __type;
    }


    @Override
    public void setPosX (int posX) {
      _posX = posX;
    }

    public void setEtat(int etat) {
      __etat = etat;
      // Also swaps the image, so etat must be one of the three states with an image.
      setBackground(__backgrounds[etat]);
    }
    
    public int getEtat(){
      return __etat;
    }
    
    /**
     * Back to the unselected label and the inactive state and image.
     */
    public void reInit(){
      __label = __labels[1];
      setEtat (STATUS_INACTIF);
    }
    
    public boolean isLocked(){
      return __lock;   
    }
    
    public void lock(boolean etat){
      __lock = etat;
    }
  }

  /**
   * Column of category buttons in a shuffled vertical order; it tracks the selected type and
   * notifies its observers and Substrat when the selection changes.
   */
  class Commandes {
    private Categorie[] __boutons;
    private int __posX;
    private int __posY;
    private float __coeff;
    private PImage __background;
    private int __width;
    private int __height;
    private int __type;
    private ArrayList <Observateur> __observateurs;

    Commandes (int posX, int posY, float coeff, IntList types) {      
      // One slot per id except FAMILLES_ALT, indexed by id.
      __boutons = new Categorie[types.size()-1]; 
      // The shuffled list sets the vertical order only, since each button is still stored at its
      // own id.
      types.shuffle();
      __posX = posX;
      __posY = posY;
      __coeff = coeff;
      __background = loadImage("cadre_categories.png");
      __width = (int) (__background.width * __coeff);
      __height = (int) (__background.height * __coeff);
      int nbr = types.size() - 1;
      PImage sample = loadImage("bouton_0.png");
      // Equal vertical gap, e.g. a 1000-high frame with 80-high buttons for 8 buttons gives (1000
      // - 170 - 640) / 9 = 21.
      int decallage = (__height - 170 - (int) (sample.height * __coeff)* nbr)/(nbr + 1);
      int i = posY + decallage;
      int btnX = posX + (__width - (int) (sample.width * __coeff)) / 2;    
      for (int type : types) {
        if(type != Substrat.FAMILLES_ALT){
          // Advanced before each button is placed, so the first one sits one button height plus
          // two gaps below posY.
          i += (int) (sample.height * coeff) + decallage;
          __boutons[type] = new Categorie(type, btnX, i, coeff);
        }
      }
      __type=Substrat.NONE;
      __observateurs = new ArrayList <Observateur>();
    }

    public void affiche () {
      image(__background, __posX, __posY, __width, __height);
      for (Categorie cat : __boutons) {
        cat.affiche();
      }      
    }

    
    public void valideBoutons (IntList erreurs){
      for (Categorie cat : __boutons){
        // Any category not listed as wrong becomes OK and locked, so it cannot be selected again.
        if (erreurs.hasValue(cat.getType()) == false){
          cat.setEtat(Categorie.STATUS_OK);
          cat.lock(true);
        }
      }
    }
    
    
    /**
    * Vérifie l'état des boutons de catégorie
    */
    public boolean check(boolean strict){
      // Strict mode wants every button OK; otherwise ACTIF or OK is enough.
      if (strict){
        for (Categorie bout : __boutons){      
          if (bout.getEtat() != Categorie.STATUS_OK) return false;
        }
      }else{
        for (Categorie bout : __boutons){      
          if ((bout.getEtat() != Categorie.STATUS_ACTIF)&&(bout.getEtat() != Categorie.STATUS_OK)) return false;
        }
      }
      return true;
    }
          
        
    /**
    * Enregistre les observateurs
    */
    public void enregistre(Observateur obs){
      __observateurs.add(obs);
    }


    public void relache () {
      int index = -1;
      for (int i = 0; i < __boutons.length; i++) {
        // First unlocked button under the finger; taps on locked OK buttons are ignored.
        if (__boutons [i].sousLeDoigt() && !__boutons[i].isLocked() ) {
          index = i;
          break;
        }
      }
      if( index > -1 ) select(index);
    }


    public void select (int index) {
      // Every label is reset before the chosen one is marked selected.
      for (Categorie bouton : __boutons) {
        bouton.unselect();
      }      
      __type = __boutons[index].getType();      
      __boutons[index].select(Categorie.STATUS_INACTIF);      
      // Pushes the new type to every observer.
      update();
    }

    
    public void updateBouton(int type, int etat){
      // The type is used directly as the array index.
      __boutons[type].setEtat(etat);
    }


    public void updateMenu(){
      int index = -1;
      for (int i = 0; i < __boutons.length; i++) {
        // Every button not OK is reset, and the last of them is then selected, e.g. with buttons 2
        // and 5 wrong, both reset and 5 is selected.
        if(__boutons[i].getEtat() != Categorie.STATUS_OK){
          index = i;
         __boutons[i].reInit();
        }
      }
      if (index > -1) select(index);
    }

    public void update(){
      for (Observateur obs : __observateurs){
        if( obs != null ) obs.update(__type);
      }
      // Substrat is updated after the registered observers.
      substrat.update(__type);
    }
  }

  //VARIABLES GLOBALES==========================================

  Substrat substrat;
  //FONCTIONS NATIVES==========================================


  /**
  * Réimplantation de la méthode mouseReleased
  */
  @Override
  public void mouseReleased() {
    // Every finger release is handled by Substrat.
    substrat.relache();
  }

  /**
  * Réimplantation de la méthode setup, crée l'intent de changement d'activité
  */
  @Override
  public void setup() {
    // Substrat is built first since its components load their images here.
    substrat=new Substrat();    
    // Null when the package has no launchable activity, which relache tests before starting it.
    launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.zalnebex.missionh.app123");
    // Clears activities above the target if it is already in the task.
    if (launchIntent != null) launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  /**
  * Réimplantation de la méthode draw
  */
  @Override
  public void draw() {
    // Substrat repaints the whole page every frame.
    substrat.affiche();
  }


  //FONCTION INTENTS=============================================

  Intent launchIntent;


  /**
   * Réécriture de la méthode static main, elle permet d'afficher les divers éléments dans la fenêtre
  */
  public static void main(String[] passedArgs) {
    // Sketch name passed to PApplet.main, followed by any given arguments.
    String[] appletArgs = new String[] {
      "App122"
    };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
