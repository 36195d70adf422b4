// Stands in for the Google sign-in service the sign-in screen holds (Play services auth, not
// served). The screen signs in through the web flow only and calls none of its members.
package gauth

class GoogleAuthService
